// Stand-in for the music-search server: the songs of catalogue.tsv (id, title, time) whose titles hold every
// word asked, and thumb.png for every thumbnail. From the project's folder: java stubs/server/musicsearch/MusicSearch.java PORT
package musicsearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class MusicSearch {
    static final String HOME = "stubs/server/musicsearch/";
    static final String SEARCH = "/android/app/music-search/";

    public static void main(String[] args) throws IOException {
        List<String> catalogue = Files.readAllLines(Paths.get(HOME + "catalogue.tsv"), StandardCharsets.UTF_8);
        byte[] thumb = Files.readAllBytes(Paths.get(HOME + "thumb.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext(SEARCH, exchange -> {
            String[] words = exchange.getRequestURI().getPath().substring(SEARCH.length()).toLowerCase().trim().split("\\s+");
            StringBuilder songs = new StringBuilder();
            for (String line : catalogue) {
                String[] song = line.split("\t");
                if (Arrays.stream(words).allMatch(song[1].toLowerCase()::contains)) {
                    songs.append(songs.length() == 0 ? "" : ",").append(String.format(
                            "{\"id\":\"%s\",\"image\":\"http://music-search.example/thumb/%1$s.png\",\"title\":\"%s\",\"time\":\"%s\"}",
                            song[0], song[1].replace("\\", "\\\\").replace("\"", "\\\""), song[2]));
                }
            }
            send(exchange, "application/json", ("{\"lahmacun\":[" + songs + "]}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/thumb/", exchange -> send(exchange, "image/png", thumb));
        server.start();
        System.out.println("music-search stand-in on port " + server.getAddress().getPort());
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
