/*
 * Stand-in for the catalogue API (api.example), part of StubServers. It answers from the artist's
 * data in stubs/server/catalogue.xml, each answer computed from the request: the order asked for
 * (new, popular, az), the page, the search query, the ids in the path and the caller's
 * yala_credentials, under which it keeps playlists and likes. Streams answer a second of silence,
 * sent chunked with no length, as a streaming server sends it. The billing config says unpaid and
 * unsponsored unless a test's own call to StubServers.setPaid or setSponsor says otherwise.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Catalogue {

    private static final int PAGE_SIZE = 20;
    private static final String IMAGES = "http://assets.musicapp.example/";
    private static final String SITE = "http://music-site.example/";

    volatile boolean paid = false;
    volatile String sponsor = null;

    static class Item {
        String id, name, releaseOn, rating;
        int duration, popularity;
        Album album;
        final Map<String, String> lyrics = new HashMap<String, String>();
    }

    static class Album extends Item {
        int year;
        final List<Item> tracks = new ArrayList<Item>();
    }

    static class Playlist {
        String id, name;
        final List<String> trackIds = new ArrayList<String>();
    }

    private String artistId, countryId, countryName;
    private final Map<String, String> artistNames = new HashMap<String, String>();
    private final Map<String, String> biographies = new HashMap<String, String>();
    private final List<Album> albums = new ArrayList<Album>();
    private final List<Item> tracks = new ArrayList<Item>();
    private final List<Item> videos = new ArrayList<Item>();
    private final List<String> photos = new ArrayList<String>();

    private final Map<String, Map<String, Playlist>> playlists = new HashMap<String, Map<String, Playlist>>();
    private final Map<String, Map<String, String>> likes = new HashMap<String, Map<String, String>>();
    private int lastPlaylistId = 0;

    Catalogue(File data) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
            Element artist = (Element) root.getElementsByTagName("artist").item(0);
            artistId = artist.getAttribute("id");
            artistNames.put("", artist.getAttribute("name"));
            artistNames.put("ar", artist.getAttribute("name_ar"));
            countryId = artist.getAttribute("country_id");
            countryName = artist.getAttribute("country");
            NodeList bios = artist.getElementsByTagName("biography");
            for (int i = 0; i < bios.getLength(); i++) {
                Element bio = (Element) bios.item(i);
                biographies.put(bio.getAttribute("lang"), bio.getTextContent());
            }
            NodeList albumNodes = root.getElementsByTagName("album");
            for (int i = 0; i < albumNodes.getLength(); i++) {
                Element albumNode = (Element) albumNodes.item(i);
                Album album = new Album();
                read(album, albumNode);
                album.year = Integer.parseInt(albumNode.getAttribute("year"));
                NodeList trackNodes = albumNode.getElementsByTagName("track");
                for (int j = 0; j < trackNodes.getLength(); j++) {
                    Item track = new Item();
                    read(track, (Element) trackNodes.item(j));
                    track.album = album;
                    track.releaseOn = album.releaseOn;
                    album.tracks.add(track);
                    album.duration += track.duration;
                    tracks.add(track);
                }
                albums.add(album);
            }
            NodeList videoNodes = root.getElementsByTagName("video");
            for (int i = 0; i < videoNodes.getLength(); i++) {
                Item video = new Item();
                read(video, (Element) videoNodes.item(i));
                videos.add(video);
            }
            NodeList photoNodes = root.getElementsByTagName("photo");
            for (int i = 0; i < photoNodes.getLength(); i++) {
                photos.add(((Element) photoNodes.item(i)).getAttribute("id"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + data, e);
        }
    }

    private static void read(Item item, Element node) {
        item.id = node.getAttribute("id");
        item.name = node.getAttribute("name");
        item.releaseOn = node.getAttribute("release_on");
        // An unrated item has no popularity: its rating element is empty and it sorts last.
        item.rating = node.getAttribute("popularity");
        item.popularity = item.rating.isEmpty() ? 0 : Integer.parseInt(item.rating);
        if (node.hasAttribute("duration")) {
            item.duration = Integer.parseInt(node.getAttribute("duration"));
        }
        NodeList lyrics = node.getElementsByTagName("lyrics");
        for (int i = 0; i < lyrics.getLength(); i++) {
            Element text = (Element) lyrics.item(i);
            item.lyrics.put(text.getAttribute("lang"), text.getTextContent());
        }
    }

    private String artistName(String lang) {
        return "ar".equals(lang) ? artistNames.get("ar") : artistNames.get("");
    }

    private static final Pattern ARTIST = Pattern.compile("/(\\w+)/artists/(\\w+)/(albums|tracks|videos|photos|biography|smart_radio)\\.xml");
    private static final Pattern ALBUM = Pattern.compile("/(\\w+)/albums/(\\w+)\\.xml");
    private static final Pattern LYRICS = Pattern.compile("/(\\w+)/tracks/(\\w+)/lyrics\\.xml");
    private static final Pattern PLAYLISTS = Pattern.compile("/(\\w+)/account/playlists(?:/(\\w+))?(?:/(add_tracks|remove_tracks|order))?\\.xml");
    private static final Pattern LIKES = Pattern.compile("/(\\w+)/account/likes(?:/(album|track|video)/(\\w+)/(like|unlike))?\\.json");
    private static final Pattern STREAMS = Pattern.compile("/(streams|downloads)/(\\w+)/(audio\\.mp3|video|stats\\.xml)");

    synchronized void handle(StubServers.Call call) throws Exception {
        Matcher m;
        String creds = call.param("yala_credentials");
        if ((m = ARTIST.matcher(call.path)).matches() && call.method.equals("GET")) {
            // Another artist is known, but has nothing here.
            boolean ours = m.group(2).equals(artistId);
            if (m.group(3).equals("albums")) {
                albums(call, m.group(1), ours ? albums : new ArrayList<Album>());
            } else if (m.group(3).equals("tracks")) {
                List<Item> list = sorted(ours ? tracks : new ArrayList<Item>(), call.param("order"));
                call.xml("<response>" + page(call, list.size()) + tracksXml(pageOf(call, list), m.group(1)) + "</response>");
            } else if (m.group(3).equals("smart_radio")) {
                call.xml("<response>" + tracksXml(sorted(ours ? tracks : new ArrayList<Item>(), "popular"), m.group(1)) + "</response>");
            } else if (m.group(3).equals("videos")) {
                videos(call, m.group(1), m.group(2), ours ? videos : new ArrayList<Item>());
            } else if (m.group(3).equals("photos")) {
                StringBuilder xml = new StringBuilder("<artist><id>" + m.group(2) + "</id><name>" + artistName(m.group(1)) + "</name><photos>");
                for (String photo : ours ? photos : new ArrayList<String>()) {
                    String url = IMAGES + "photos/" + photo;
                    xml.append("<photo><thumb>" + url + ".thumb.jpg</thumb><medium>" + url + ".medium.jpg</medium><large>" + url
                            + ".large.jpg</large></photo>");
                }
                call.xml(xml + "</photos></artist>");
            } else if (ours) {
                String text = biographies.containsKey(m.group(1)) ? biographies.get(m.group(1)) : biographies.get("en");
                call.xml("<artist><id>" + artistId + "</id><name>" + artistName(m.group(1)) + "</name><biography><![CDATA[" + text
                        + "]]></biography></artist>");
            } else {
                call.xml("<artist><id>" + m.group(2) + "</id></artist>");
            }
        } else if ((m = ALBUM.matcher(call.path)).matches() && call.method.equals("GET")) {
            Album album = find(albums, m.group(2));
            if (album == null) {
                call.notFound();
            } else {
                call.xml(albumXml(album, m.group(1), true));
            }
        } else if ((m = LYRICS.matcher(call.path)).matches() && call.method.equals("GET")) {
            Item track = find(tracks, m.group(2));
            if (track == null) {
                call.notFound();
            } else {
                String text = track.lyrics.get(call.param("language"));
                call.xml("<lyrics><track_id>" + track.id + "</track_id><language>" + StubServers.escape(call.param("language"))
                        + "</language><text>" + (text != null ? "<![CDATA[" + text + "]]>" : "") + "</text></lyrics>");
            }
        } else if (call.path.matches("/\\w+/search\\.xml") && call.method.equals("GET")) {
            search(call, call.path.split("/")[1]);
        } else if (call.path.matches("/\\w+/config\\.xml") && call.method.equals("GET")) {
            config(call);
        } else if ((m = PLAYLISTS.matcher(call.path)).matches()) {
            playlists(call, m.group(1), m.group(2), m.group(3), creds);
        } else if ((m = LIKES.matcher(call.path)).matches()) {
            likes(call, m.group(1), m.group(2), m.group(3), m.group(4), creds);
        } else if ((m = STREAMS.matcher(call.path)).matches()) {
            Item item = find(tracks, m.group(2)) != null ? find(tracks, m.group(2)) : find(videos, m.group(2));
            if (item == null) {
                call.notFound();
            } else if (m.group(3).equals("stats.xml") && call.method.equals("POST")) {
                call.xml("<stat><track_id>" + item.id + "</track_id></stat>");
            } else if (!m.group(3).equals("stats.xml") && m.group(1).equals("streams") && call.method.equals("GET")) {
                call.status = 200;
                call.contentType = "audio/wav";
                call.answer = silence();
                call.chunked = true;
            } else {
                call.notFound();
            }
        } else {
            call.notFound();
        }
    }

    private static <T extends Item> T find(List<T> items, String id) {
        for (T item : items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** "new": latest release first; "popular": most played first; "az": by name. */
    private static <T extends Item> List<T> sorted(List<T> items, String order) {
        List<T> list = new ArrayList<T>(items);
        if (order.equals("new")) {
            list.sort(Comparator.comparing((Item item) -> item.releaseOn).reversed());
        } else if (order.equals("popular")) {
            list.sort(Comparator.comparingInt((Item item) -> item.popularity).reversed());
        } else if (order.equals("az")) {
            list.sort(Comparator.comparing((Item item) -> item.name.toLowerCase(Locale.ROOT)));
        }
        return list;
    }

    private static int pageNumber(StubServers.Call call) {
        try {
            return Math.max(1, Integer.parseInt(call.param("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String page(StubServers.Call call, int count) {
        return "<pagination><current_page>" + pageNumber(call) + "</current_page><total_pages>"
                + Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE) + "</total_pages></pagination>";
    }

    private static <T> List<T> pageOf(StubServers.Call call, List<T> list) {
        int from = Math.min(list.size(), (pageNumber(call) - 1) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private void albums(StubServers.Call call, String lang, List<Album> all) {
        List<Album> list = sorted(all, call.param("order"));
        StringBuilder xml = new StringBuilder("<response>" + page(call, list.size()) + "<albums>");
        for (Album album : pageOf(call, list)) {
            xml.append(albumXml(album, lang, false));
        }
        call.xml(xml + "</albums></response>");
    }

    private String albumXml(Album album, String lang, boolean withTracks) {
        String url = IMAGES + "albums/" + album.id;
        StringBuilder xml = new StringBuilder("<album><id>" + album.id + "</id><name>" + StubServers.escape(album.name) + "</name><year>"
                + album.year + "</year><duration>" + album.duration + "</duration><tracks_count>" + album.tracks.size()
                + "</tracks_count><rating>" + album.rating + "</rating><url>" + SITE + lang + "/albums/" + album.id + "</url><photo><thumb>"
                + url + ".thumb.jpg</thumb><medium>" + url + ".medium.jpg</medium><large>" + url + ".large.jpg</large><original>" + url
                + ".original.png</original></photo><artist><id>" + artistId + "</id><name>" + artistName(lang) + "</name></artist>");
        if (withTracks) {
            xml.append("<tracks>");
            for (Item track : album.tracks) {
                xml.append("<track><id>" + track.id + "</id><name>" + StubServers.escape(track.name) + "</name><duration>" + track.duration
                        + "</duration><rating>" + track.rating + "</rating><video>false</video><audio>true</audio><track_url>" + SITE
                        + lang + "/tracks/" + track.id + "</track_url>" + lyricsFlags(track) + "</track>");
            }
            xml.append("</tracks>");
        }
        return xml + "</album>";
    }

    private static String lyricsFlags(Item track) {
        return "<lyrics><ar>" + track.lyrics.containsKey("ar") + "</ar><en>" + track.lyrics.containsKey("en") + "</en><fr>"
                + track.lyrics.containsKey("fr") + "</fr><tr>false</tr></lyrics>";
    }

    private String tracksXml(List<Item> list, String lang) {
        StringBuilder xml = new StringBuilder("<tracks>");
        for (Item track : list) {
            xml.append("<track><id>" + track.id + "</id><name>" + StubServers.escape(track.name) + "</name><duration>" + track.duration
                    + "</duration><rating>" + track.rating + "</rating><video>false</video><audio>true</audio><track_url>" + SITE + lang
                    + "/tracks/" + track.id + "</track_url>" + lyricsFlags(track) + "<album><id>" + track.album.id + "</id><name>"
                    + StubServers.escape(track.album.name) + "</name><release_on>" + track.album.releaseOn + "</release_on><url>" + SITE
                    + lang + "/albums/" + track.album.id + "</url><photo><thumb>" + IMAGES + "albums/" + track.album.id
                    + ".thumb.jpg</thumb></photo></album><artist><id>" + artistId + "</id><name>" + artistName(lang) + "</name><country><id>"
                    + countryId + "</id><name>" + countryName + "</name></country></artist></track>");
        }
        return xml + "</tracks>";
    }

    private void videos(StubServers.Call call, String lang, String id, List<Item> all) {
        List<Item> list = sorted(all, call.param("order"));
        StringBuilder xml = new StringBuilder("<artist><id>" + id + "</id><name>" + artistName(lang) + "</name>"
                + page(call, list.size()) + "<videos>");
        for (Item video : pageOf(call, list)) {
            String url = IMAGES + "videos/" + video.id;
            xml.append("<video><id>" + video.id + "</id><name>" + StubServers.escape(video.name) + "</name><rating>" + video.rating
                    + "</rating><duration>" + video.duration + "</duration><release_on>" + video.releaseOn + "</release_on><video_url>" + SITE
                    + lang + "/videos/" + video.id + "</video_url><photo><thumb>" + url + ".thumb.jpg</thumb><medium>" + url
                    + ".medium.jpg</medium><original>" + url + ".original.png</original></photo></video>");
        }
        call.xml(xml + "</videos></artist>");
    }

    /** Tracks and videos whose name, album or artist holds the query, in any case. */
    private void search(StubServers.Call call, String lang) {
        String query = call.param("q").toLowerCase(Locale.ROOT).trim();
        boolean artistMatches = !query.isEmpty() && artistName(lang).toLowerCase(Locale.ROOT).contains(query);
        List<Item> hits = new ArrayList<Item>();
        for (Item item : tracks) {
            if (!query.isEmpty() && (artistMatches || item.name.toLowerCase(Locale.ROOT).contains(query)
                    || item.album.name.toLowerCase(Locale.ROOT).contains(query))) {
                hits.add(item);
            }
        }
        for (Item item : videos) {
            if (!query.isEmpty() && (artistMatches || item.name.toLowerCase(Locale.ROOT).contains(query))) {
                hits.add(item);
            }
        }
        String artist = "<artist><id>" + artistId + "</id><name>" + artistName(lang) + "</name></artist>";
        StringBuilder xml = new StringBuilder("<response>" + page(call, hits.size()) + "<tracks>");
        for (Item hit : pageOf(call, hits)) {
            xml.append("<track><id>" + hit.id + "</id><name>" + StubServers.escape(hit.name) + "</name><duration>" + hit.duration
                    + "</duration><rating>" + hit.rating + "</rating>");
            if (hit.album != null) {
                xml.append("<video>false</video><audio>true</audio><track_url>" + SITE + lang + "/tracks/" + hit.id + "</track_url>"
                        + lyricsFlags(hit) + "<album><id>" + hit.album.id + "</id><name>" + StubServers.escape(hit.album.name)
                        + "</name><release_on>" + hit.album.releaseOn + "</release_on><audios_count>" + hit.album.tracks.size()
                        + "</audios_count><duration>" + hit.album.duration + "</duration><rating>" + hit.album.rating + "</rating><url>"
                        + SITE + lang + "/albums/" + hit.album.id + "</url><photo><thumb>" + IMAGES + "albums/" + hit.album.id
                        + ".thumb.jpg</thumb></photo>" + artist + "</album>");
            } else {
                xml.append("<video>true</video><audio>false</audio><video_url>" + SITE + lang + "/videos/" + hit.id + "</video_url><album><id>"
                        + hit.id + "</id><name>" + StubServers.escape(hit.name) + "</name><release_on>" + hit.releaseOn
                        + "</release_on><photo><thumb>" + IMAGES + "videos/" + hit.id + ".thumb.jpg</thumb></photo>" + artist + "</album>");
            }
            xml.append("</track>");
        }
        call.xml(xml + "</tracks></response>");
    }

    /**
     * Unpaid: an expired article with no downloads; paid: a premium article with 10 downloads. The
     * facet is sponsored when a sponsor is named.
     */
    private void config(StubServers.Call call) {
        long now = System.currentTimeMillis() / 1000;
        call.xml("<config><server_time>" + now + "</server_time><user_invalid>false</user_invalid><update_config>false</update_config>"
                + "<facet><reference>RANA_APP</reference><api_url>http://api.example/</api_url><country_code>LB</country_code>"
                + "<sponsored>" + (sponsor != null) + "</sponsored>"
                + (sponsor != null ? "<sponsor_name>" + StubServers.escape(sponsor) + "</sponsor_name>" : "")
                + "</facet><current_product><reference>" + (paid ? "PREMIUM" : "FREE") + "</reference><name>"
                + (paid ? "Premium" : "Free") + "</name><download><type>TETHERED</type><download_limit>" + (paid ? 10 : 0)
                + "</download_limit><consumed_downloads>0</consumed_downloads></download><account><status>" + (paid ? "active" : "expired")
                + "</status><premium>" + paid + "</premium></account></current_product></config>");
    }

    private void playlists(StubServers.Call call, String lang, String id, String action, String creds) {
        Map<String, Playlist> mine = playlists.computeIfAbsent(creds, key -> new LinkedHashMap<String, Playlist>());
        Playlist playlist = id != null ? mine.get(id) : null;
        if (id == null && call.method.equals("GET")) {
            StringBuilder xml = new StringBuilder("<playlists>");
            for (Playlist each : mine.values()) {
                xml.append("<playlist><id>" + each.id + "</id><name>" + StubServers.escape(each.name) + "</name><tracks_count>"
                        + each.trackIds.size() + "</tracks_count></playlist>");
            }
            call.xml(xml + "</playlists>");
        } else if (id == null && call.method.equals("POST")) {
            Playlist created = new Playlist();
            created.id = String.valueOf(++lastPlaylistId);
            Album album = find(albums, call.param("album_id"));
            if (album != null) {
                created.name = album.name;
                for (Item track : album.tracks) {
                    created.trackIds.add(track.id);
                }
            } else if (call.param("album_id").isEmpty() && tag("name", call.body) != null) {
                created.name = tag("name", call.body);
            } else {
                call.answer(422, "text/xml; charset=utf-8", "<errors><error>name or album_id</error></errors>");
                return;
            }
            mine.put(created.id, created);
            call.answer(201, "text/xml; charset=utf-8", playlistXml(created, lang));
        } else if (playlist == null) {
            call.notFound();
        } else if (action == null && call.method.equals("GET")) {
            call.xml(playlistXml(playlist, lang));
        } else if (action == null && call.method.equals("PUT") && tag("name", call.body) != null) {
            playlist.name = tag("name", call.body);
            call.xml(playlistXml(playlist, lang));
        } else if (action == null && call.method.equals("DELETE")) {
            mine.remove(id);
            call.xml("<playlist><id>" + id + "</id></playlist>");
        } else if ("add_tracks".equals(action) && call.method.equals("POST")) {
            for (String trackId : call.param("track_ids").split(",")) {
                if (find(tracks, trackId) != null && !playlist.trackIds.contains(trackId)) {
                    playlist.trackIds.add(trackId);
                }
            }
            call.xml(playlistXml(playlist, lang));
        } else if ("remove_tracks".equals(action) && call.method.equals("DELETE")) {
            for (String trackId : call.param("track_ids").split(",")) {
                playlist.trackIds.remove(trackId);
            }
            call.xml(playlistXml(playlist, lang));
        } else if ("order".equals(action) && call.method.equals("POST")) {
            List<String> order = new ArrayList<String>();
            Matcher ids = Pattern.compile("<track_id>(\\w+)</track_id>").matcher(call.body);
            while (ids.find()) {
                order.add(ids.group(1));
            }
            if (!(order.containsAll(playlist.trackIds) && playlist.trackIds.containsAll(order))) {
                call.answer(422, "text/xml; charset=utf-8", "<errors><error>track_ids</error></errors>");
                return;
            }
            playlist.trackIds.clear();
            playlist.trackIds.addAll(order);
            call.xml(playlistXml(playlist, lang));
        } else {
            call.notFound();
        }
    }

    private static String tag(String name, String xml) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
    }

    private String playlistXml(Playlist playlist, String lang) {
        List<Item> list = new ArrayList<Item>();
        for (String trackId : playlist.trackIds) {
            list.add(find(tracks, trackId));
        }
        return "<playlist><id type=\"integer\">" + playlist.id + "</id><name>" + StubServers.escape(playlist.name) + "</name><tracks_count>"
                + list.size() + "</tracks_count>" + tracksXml(list, lang) + "</playlist>";
    }

    private void likes(StubServers.Call call, String lang, String type, String id, String action, String creds) {
        Map<String, String> mine = likes.computeIfAbsent(creds, key -> new LinkedHashMap<String, String>());
        if (type == null && call.method.equals("GET")) {
            StringBuilder json = new StringBuilder("[");
            for (Map.Entry<String, String> like : mine.entrySet()) {
                String likedId = like.getKey().substring(like.getKey().indexOf('/') + 1);
                json.append(json.length() > 1 ? "," : "").append("{\"object\":{\"id\":\"" + likedId + "\",\"type\":\"" + like.getValue()
                        + "\",\"counters\":" + counters(like.getKey()) + ",\"infos\":" + infos(like.getValue(), likedId, lang) + "}}");
            }
            call.json(json + "]");
        } else if (type != null && call.method.equals("POST")) {
            if (infos(type, id, lang) == null) {
                call.notFound();
                return;
            }
            if (action.equals("like")) {
                mine.put(type + "/" + id, type);
            } else {
                mine.remove(type + "/" + id);
            }
            call.json(counters(type + "/" + id));
        } else {
            call.notFound();
        }
    }

    /** How many users like the item, and how many like anything of the artist. */
    private String counters(String key) {
        int count = 0, followers = 0;
        for (Map<String, String> user : likes.values()) {
            count += user.containsKey(key) ? 1 : 0;
            followers += user.isEmpty() ? 0 : 1;
        }
        return "{\"likes\":" + count + ",\"followers\":" + followers + "}";
    }

    private String infos(String type, String id, String lang) {
        String artist = "\"artist_id\":\"" + artistId + "\",\"artist_name\":\"" + artistName(lang) + "\"";
        if (type.equals("album") && find(albums, id) != null) {
            Album album = find(albums, id);
            return "{" + artist + ",\"album_name\":\"" + album.name + "\",\"duration\":" + album.duration + "}";
        }
        Item item = type.equals("track") ? find(tracks, id) : type.equals("video") ? find(videos, id) : null;
        if (item == null) {
            return null;
        }
        return "{" + artist + ",\"name\":\"" + item.name + "\",\"duration\":" + item.duration + ",\"release_on\":\"" + item.releaseOn + "\""
                + (item.album != null ? ",\"album_id\":\"" + item.album.id + "\",\"album_name\":\"" + item.album.name + "\"" : "") + "}";
    }

    /** A second of silence: an 8 kHz, 8-bit mono WAV file. */
    private static byte[] silence() {
        int samples = 8000;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 36 + samples);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 16);
        wav.write(1);
        wav.write(0);
        wav.write(1);
        wav.write(0);
        writeInt(wav, 8000);
        writeInt(wav, 8000);
        wav.write(1);
        wav.write(0);
        wav.write(8);
        wav.write(0);
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, samples);
        for (int i = 0; i < samples; i++) {
            wav.write(128);
        }
        return wav.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) {
            out.write(value >> (8 * i));
        }
    }
}
