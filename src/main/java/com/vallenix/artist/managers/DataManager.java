package com.vallenix.artist.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallenix.artist.adapters.HomeAlbumsAdapter;
import com.vallenix.artist.managers.handlers.AlbumsParseHandler;
import com.vallenix.artist.managers.handlers.ArtistBiographyParseHandler;
import com.vallenix.artist.managers.handlers.ArtistPhotosParseHandler;
import com.vallenix.artist.managers.handlers.ArtistVideosParseHandler;
import com.vallenix.artist.managers.handlers.TracksParseHandler;
import com.vallenix.artist.managers.handlers.TracksSearchParseHandler;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Lyrics;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.billing.Build;
import com.vallenix.artist.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The app's access to the catalogue API: the shared context, preferences and HTTP settings of
 * every manager, the language, and the catalogue loads. Each load runs on its own thread and
 * answers its callback once, on the main thread: the result, or an error code of Constants.
 */
public class DataManager {

    /**
     * Created lazily by getInstance. BillingManager has its own instance through
     * YoauthAuthenticationManager.
     */
    private static DataManager dataManagerInstance = null;

    private static final String yalaApiUrl = "http://api.example/";

    protected Context context;

    protected SharedPreferences myPrefs;

    // Shared by every manager; YoauthAuthenticationManager lengthens the timeouts when created.
    protected static HttpParams httpParams = new BasicHttpParams();

    static {
        // Connect timeout 20 s, read timeout 30 s.
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
    }

    public interface DataLoadCallback {
        void dataLoaded(Object data);

        void dataLoadingError(int errorCode);
    }

    protected DataManager() {
    }

    public static synchronized DataManager getInstance() {
        if (dataManagerInstance == null) {
            dataManagerInstance = new DataManager();
        }
        return dataManagerInstance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Must come before setLanguage and setTriggerFacebookActivated, which use myPrefs without a
     * null check. BillingManager.getMyPrefs opens the same preference file.
     */
    public void setContext(Context context) {
        this.context = context;
        myPrefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /**
     * @return the app's language: the saved choice, else the device's
     */
    public String getLanguage() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        // Before setContext, this is always the device's language.
        return myPrefs != null ? myPrefs.getString("ApplicationLanguage", deviceLanguage) : deviceLanguage;
    }

    /**
     * Saves the language and applies it at once, as SplashScreen does at start, so the screen
     * restarted next shows in it.
     */
    public void setLanguage(String language) {
        // commit() writes synchronously, so the choice is saved before the restart.
        myPrefs.edit().putString("ApplicationLanguage", language).commit();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy is changed and then applied; the live configuration object is not edited.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public boolean isTriggerFacebookActivated() {
        // False before setContext.
        return myPrefs != null && myPrefs.getBoolean("TriggerFacebook", false);
    }

    public void setTriggerFacebookActivated(boolean activated) {
        myPrefs.edit().putBoolean("TriggerFacebook", activated).commit();
    }

    /**
     * @return the catalogue API's base URL, ending with "/"
     */
    public String getYalaApiUrl() {
        return yalaApiUrl;
    }

    /**
     * @return the query fragment, with no leading "?" or "&", that tells the API who asks
     */
    protected String getParams() {
        return "os=android";
    }

    /**
     * A new client for every load, all sharing httpParams. run() shuts it down after reading.
     */
    protected DefaultHttpClient getNewHttpClient() {
        return new DefaultHttpClient(httpParams);
    }

    /**
     * @return the whole body as UTF-8 text, or "" when it cannot be read
     */
    public String getContentFromHttpResponse(HttpResponse response) {
        try {
            // Any failure, including a missing entity, gives "".
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return the text of the first element named tagName (attributes allowed), entities
     *         decoded, or null when there is none
     */
    protected String getTagValueFromXml(String tagName, String xml) {
        if (xml == null) {
            return null;
        }
        // The optional group accepts attributes after whitespace, so a longer name such as
        // <textarea> never matches "text". The search is non-greedy and spans lines. For example,
        // "<text lang=\"en\">a &amp; b</text>" gives "a & b".
        Matcher matcher = Pattern.compile("<" + Pattern.quote(tagName) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(tagName) + ">",
                Pattern.DOTALL).matcher(xml);
        if (!matcher.find()) {
            return null;
        }
        String value = matcher.group(2).trim();
        // 9 and 3 are the lengths of "<![CDATA[" and "]]>". CDATA content comes back undecoded.
        if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
            return value.substring(9, value.length() - 3);
        }
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * @return the file of that name in the cache directory, which may not exist yet; a file
     *         older than the given hours is deleted first (0 hours: it never expires)
     */
    protected File getFileFromCache(String fileName, int hours) {
        File file = new File(context.getCacheDir(), fileName);
        // The multiplication is done in long: 24 hours is 86,400,000 ms.
        if (hours > 0 && file.exists()
                && System.currentTimeMillis() - file.lastModified() > hours * 3600000L) {
            file.delete();
        }
        return file;
    }

    /**
     * Answers a callback on the main thread: an Integer is an error code, anything else the
     * result. A null callback is skipped and a callback's exception swallowed.
     */
    protected class MyHandler extends Handler {

        DataLoadCallback dataLoadCallback;

        public MyHandler(DataLoadCallback dataLoadCallback) {
            // Bound to the main looper, so callbacks run on the UI thread whichever thread posts.
            super(Looper.getMainLooper());
            this.dataLoadCallback = dataLoadCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (dataLoadCallback != null) {
                    // Error codes are Integers, so a load's result must never be an Integer
                    // itself.
                    if (msg.obj instanceof Integer) {
                        dataLoadCallback.dataLoadingError((Integer) msg.obj);
                    } else {
                        dataLoadCallback.dataLoaded(msg.obj);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A call of the catalogue API, on its own thread, whose result read() makes from the response;
     * a GET unless request() says otherwise.
     */
    abstract class CatalogueLoad extends Thread {

        private final String url;
        private final Handler handler;

        CatalogueLoad(String path, Handler handler) {
            // Credentials are read when the load is built, not when it runs, and are "" before
            // setContext.
            String credentials = myPrefs != null ? myPrefs.getString("MyCredentials", "") : "";
            // For example, "/albums/7.xml" in English becomes base +
            // "en/albums/7.xml?yala_credentials=...&os=android". A path that already has "?" gets
            // "&" instead.
            this.url = getYalaApiUrl() + getLanguage() + path + (path.contains("?") ? "&" : "?")
                    + "yala_credentials=" + credentials + "&" + getParams();
            this.handler = handler;
        }

        CatalogueLoad(String path, DataLoadCallback callback) {
            this(path, new MyHandler(callback));
        }

        abstract Object read(HttpResponse response) throws Exception;

        /**
         * Overridden to send a POST, as the likes do.
         */
        HttpRequestBase request(String url) {
            return new HttpGet(url);
        }

        @Override
        public void run() {
            DefaultHttpClient http = getNewHttpClient();
            Object data;
            try {
                HttpRequestBase request = request(url);
                request.setHeader("X-VERSION-API", "1.3");
                // A Basic authorization header is added to every request up front, not in answer
                // to a challenge.
                request.setHeader(new BasicScheme().authenticate(
                        new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2()), request));
                // read() runs here, while the connection is still open. The finally block closes
                // it afterwards.
                data = read(http.execute(request));
            } catch (ConnectTimeoutException e) {
                data = Constants.CONNECTION_TIMEOUT_ERROR;
            } catch (IOException e) {
                data = Constants.CONNECTION_ERROR;
            } catch (SAXException e) {
                data = Constants.DATA_PARSING_ERROR;
            } catch (ParserConfigurationException e) {
                data = Constants.DATA_PARSING_ERROR;
            } catch (Exception e) {
                data = Constants.UNKNOWN_ERROR;
            } finally {
                http.getConnectionManager().shutdown();
            }
            // Exactly one message per load: read()'s result or an error code.
            handler.sendMessage(handler.obtainMessage(0, data));
        }
    }

    static void parse(HttpResponse response, DefaultHandler handler) throws Exception {
        XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        xr.setContentHandler(handler);
        // The body is parsed as a byte stream, so the parser takes the encoding from the XML
        // itself.
        xr.parse(new InputSource(response.getEntity().getContent()));
    }

    /**
     * Answers an ArrayList of the artist's albums, in the order asked ("new" or "popular"), and
     * marks the adapter's response of that index as received.
     */
    public void getArtistAlbums(Artist artist, DataLoadCallback callback, final HomeAlbumsAdapter adapter,
                                final int responseIndex, int page, String order) {
        // The adapter's response is marked before the callback, for results and errors alike. Any
        // index other than 0 or 1 counts as 2.
        final Handler handler = new MyHandler(callback) {
            @Override
            public void handleMessage(Message msg) {
                if (responseIndex == 0) {
                    adapter.setResponse0Gotten(true);
                } else if (responseIndex == 1) {
                    adapter.setResponse1Gotten(true);
                } else {
                    adapter.setResponse2Gotten(true);
                }
                super.handleMessage(msg);
            }
        };
        new CatalogueLoad("/artists/" + artist.getArtistId() + "/albums.xml?order=" + order + "&page=" + page, handler) {
            @Override
            Object read(HttpResponse response) throws Exception {
                AlbumsParseHandler albumsHandler = new AlbumsParseHandler();
                parse(response, albumsHandler);
                // Never null: an empty list when nothing was parsed.
                return albumsHandler.getAlbums() != null ? albumsHandler.getAlbums() : new ArrayList<Album>();
            }
        }.start();
    }

    /**
     * Answers an ArrayList of all the artist's tracks, in the order asked.
     */
    public void getAllTracksByArtist(Artist artist, DataLoadCallback callback, String order) {
        new CatalogueLoad("/artists/" + artist.getArtistId() + "/tracks.xml?order=" + order, callback) {
            @Override
            Object read(HttpResponse response) throws Exception {
                TracksParseHandler tracksHandler = new TracksParseHandler();
                parse(response, tracksHandler);
                return tracksHandler.getTracks() != null ? tracksHandler.getTracks() : new ArrayList<Track>();
            }
        }.start();
    }

    /**
     * Answers the album with its tracks.
     */
    public void getAlbumById(Album album, DataLoadCallback callback) {
        new CatalogueLoad("/albums/" + album.getAlbumId() + ".xml", callback) {
            @Override
            Object read(HttpResponse response) throws Exception {
                AlbumsParseHandler albumsHandler = new AlbumsParseHandler();
                parse(response, albumsHandler);
                return albumsHandler.getAlbum();
            }
        }.start();
    }

    /**
     * Answers an ArrayList of the artist's videos; with none, a list of one video without id.
     */
    public void getArtistVideosById(String artistId, DataLoadCallback callback, String order) {
        new CatalogueLoad("/artists/" + artistId + "/videos.xml?order=" + order, callback) {
            @Override
            Object read(HttpResponse response) throws Exception {
                ArtistVideosParseHandler videosHandler = new ArtistVideosParseHandler();
                parse(response, videosHandler);
                ArrayList<Video> videos = videosHandler.getVideos();
                // A single video with no id stands for an empty list, so the list is never empty.
                if (videos == null || videos.isEmpty()) {
                    videos = new ArrayList<Video>();
                    videos.add(new Video());
                }
                return videos;
            }
        }.start();
    }

    /**
     * Answers an ArrayList of the artist's photos.
     */
    public void getArtistPhotosById(String artistId, DataLoadCallback callback) {
        new CatalogueLoad("/artists/" + artistId + "/photos.xml", callback) {
            @Override
            Object read(HttpResponse response) throws Exception {
                ArtistPhotosParseHandler photosHandler = new ArtistPhotosParseHandler();
                parse(response, photosHandler);
                return photosHandler.getPhotos();
            }
        }.start();
    }

    /**
     * Answers the artist's Biography.
     */
    public void getArtistBiographyById(String artistId, DataLoadCallback callback) {
        new CatalogueLoad("/artists/" + artistId + "/biography.xml", callback) {
            @Override
            Object read(HttpResponse response) throws Exception {
                ArtistBiographyParseHandler biographyHandler = new ArtistBiographyParseHandler();
                parse(response, biographyHandler);
                return biographyHandler.getBiography();
            }
        }.start();
    }

    /**
     * Answers the Lyrics of the track in the language asked; its text is empty when there are
     * none, and for no track.
     */
    public void getTrackLyrics(final Track track, DataLoadCallback callback, final String language) {
        final Lyrics lyrics = new Lyrics();
        lyrics.setTrack(track);
        lyrics.setLanguage(language);
        // With no track, the empty lyrics are answered at once, without a request.
        if (track == null) {
            Handler handler = new MyHandler(callback);
            handler.sendMessage(handler.obtainMessage(0, lyrics));
            return;
        }
        new CatalogueLoad("/tracks/" + track.getTrackId() + "/lyrics.xml?language=" + language, callback) {
            @Override
            Object read(HttpResponse response) throws Exception {
                lyrics.setLyrics(getTagValueFromXml("text", getContentFromHttpResponse(response)));
                return lyrics;
            }
        }.start();
    }

    /**
     * Answers an ArrayList of the tracks and videos that match, each with its album, or null when
     * none does. The query comes with its spaces already as %20.
     */
    public void search(String query, int page, boolean autocompletion, DataLoadCallback callback) {
        StringBuilder encoded = new StringBuilder();
        try {
            // Encodes one character at a time. ASCII letters, digits and "-_.~%" are kept, "%" so
            // that an existing %20 survives. Anything else is UTF-8 percent-encoded: "é" becomes
            // "%C3%A9" and "&" becomes "%26".
            for (char c : query.toCharArray()) {
                if (c < 128 && (Character.isLetterOrDigit(c) || "-_.~%".indexOf(c) >= 0)) {
                    encoded.append(c);
                } else {
                    encoded.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                }
            }
        } catch (Exception e) {
        }
        new CatalogueLoad("/search.xml?q=" + encoded + "&page=" + page, callback) {
            @Override
            Object read(HttpResponse response) throws Exception {
                TracksSearchParseHandler searchHandler = new TracksSearchParseHandler();
                parse(response, searchHandler);
                ArrayList<Track> tracks = searchHandler.getTracks();
                // An empty result is answered as null, not as an empty list.
                return tracks != null && !tracks.isEmpty() ? tracks : null;
            }
        }.start();
    }

    /**
     * Answers an ArrayList of tracks chosen for a radio of the artist; none is an error.
     */
    public void getSmartRadio(Artist artist, DataLoadCallback callback) {
        new CatalogueLoad("/artists/" + artist.getArtistId() + "/smart_radio.xml", callback) {
            @Override
            Object read(HttpResponse response) throws Exception {
                TracksParseHandler tracksHandler = new TracksParseHandler();
                parse(response, tracksHandler);
                ArrayList<Track> tracks = tracksHandler.getTracks();
                // An empty radio reaches the callback's dataLoadingError.
                return tracks != null && !tracks.isEmpty() ? tracks : Constants.UNKNOWN_ERROR;
            }
        }.start();
    }
}
