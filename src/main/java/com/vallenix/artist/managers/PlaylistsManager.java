/*
 * Wraps the remote playlist endpoints of an XML web API, plus the local playlist database in
 * DBManager, behind a singleton built on DataManager. Callback-taking operations create a
 * MyHandler on the calling thread, do their HTTP or database work on a new Thread, and post the
 * outcome through that handler. The handler passes Integer payloads to dataLoadingError and any
 * other payload to dataLoaded. Requests use Basic authentication from two Build values, carry the
 * caller's credential string as yala_credentials and an X-VERSION-API header of 1.3, and use a
 * fresh DefaultHttpClient that is shut down in finally. Offline mode sends listing and track
 * loading to DBManager, and successful fetches and deletions are written back there.
 */
package com.vallenix.artist.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vallenix.artist.managers.handlers.PlayListParseHandler;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.PlayList;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.billing.Build;
import com.vallenix.artist.model.utils.UpdateObject;
import com.vallenix.artist.utils.ConnexionManager;
import com.vallenix.artist.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Singleton manager whose context, myPrefs and httpParams fields are inherited from DataManager;
 * obtain it through getInstance rather than the protected constructor.
 */
public class PlaylistsManager  extends DataManager {

    /**
     * Lazily created by the first getInstance call and returned unchanged by every later call.
     */
    private static PlaylistsManager playlistsManagerInstance = null;

    // Resolves every external entity to empty content so parsed responses cannot pull in outside resources
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Returning a non-null source replaces the default lookup; a null return would let the
            // parser open the systemId itself.
            return new InputSource(new StringReader(""));
        }
    };

    // Escapes characters that would break the XML request body
    private static String escapeXml(String value) {
        // A null name is passed through, and concatenating it into the request XML then yields the
        // text null.
        if (value == null)
            return null;
        // The ampersand must be replaced first, or the entities added by the later replacements
        // would be escaped again; for example "a<b&c" becomes "a<b&amp;c" and then "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Fills the inherited context from the DataManager singleton and opens the private
     * MyPreferences store, each only when it is still null, so values already set are kept.
     */
    protected PlaylistsManager(){
        if(context == null)
            context = DataManager.getInstance().context;
        if(myPrefs == null)
            myPrefs = context.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
    }

    /**
     * Calls DataManager.getInstance() first so its singleton exists before its context is read. On
     * later calls it restores context and myPrefs if either has become null; getSharedPreferences
     * throws if context is still null at that point.
     */
    public static PlaylistsManager getInstance(){
        DataManager.getInstance();
        if(playlistsManagerInstance == null)
            playlistsManagerInstance = new PlaylistsManager();
        else{
            if(playlistsManagerInstance.context == null)
                playlistsManagerInstance.context = DataManager.getInstance().context;
            if(playlistsManagerInstance.myPrefs == null)
                playlistsManagerInstance.myPrefs = playlistsManagerInstance.context.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        }
        return playlistsManagerInstance;
    }

    /**
     * Renames a playlist on the server with a PUT to its id, and on success also updates the
     * passed PlayList object. The callback gets an UpdateObject with OK_RENAME_PLAYLIST or KO, or
     * an Integer error code if the request fails.
     */
    public void renamePlaylist(final PlayList playlist,final String creds, final String newName, final DataLoadCallback dataLoadCallback){

        // new Handler binds to the Looper of the thread that builds it, so the caller must be on a
        // Looper thread such as the main thread, and callbacks are delivered there.
        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){
            @Override
            public void run() {

                // One client per call, configured with the inherited httpParams; the finally block
                // below releases it whether the request succeeds or throws.
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
                try {
                    // The two Build values become the user name and password from which
                    // BasicScheme builds the Authorization header.
                    UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                    // creds is appended to the query string exactly as given; the playlist id
                    // forms the resource path.
                    HttpPut httpost = new HttpPut(getYalaApiUrl() + getLanguage() + "/account/playlists/" + playlist.getPlayListId() + ".xml" + "?yala_credentials=" + creds);
                    httpost.setHeader("X-VERSION-API","1.3");
                    httpost.setHeader("Content-Type","application/xml;charset=UTF-8");

                    // authenticate is given the finished request, so the header is added after the
                    // URL and before execution.
                    httpost.setHeader(new BasicScheme().authenticate(apiCredentials, httpost));

                    // For id 42 and name "Rock & Roll" the body is <playlist><id>42</id><name>Rock
                    // &amp; Roll</name></playlist>; only the name goes through escapeXml.
                    String reqXML = "<playlist><id>"+playlist.getPlayListId()+"</id><name>"+escapeXml(newName)+"</name></playlist>";
                    StringEntity se = new StringEntity(reqXML, "UTF-8");
                    se.setContentType("text/xml");
                    httpost.setEntity(se);
                    HttpResponse response = httpclient.execute(httpost);
                    // Both 200 and 201 count as success here, while createPlayList and
                    // createPlayListByTracks accept only 201.
                    if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200){

                        // The shared PlayList is changed on this worker thread before the message
                        // is queued, so the callback already sees the new name.
                        playlist.setPlayListName(newName);
                        Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.OK_RENAME_PLAYLIST));
                        handler.sendMessage(msg);


                    }else{
                        // On any other status the playlist is sent back with its old name still
                        // set.
                        Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.KO));
                        handler.sendMessage(msg);
                    }
                }catch(ConnectTimeoutException e){
                    // ConnectTimeoutException is a subclass of IOException, so this catch must
                    // stay ahead of the IOException one or the code no longer compiles.
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                    handler.sendMessage(msg);
                }catch (IOException e) {
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                    handler.sendMessage(msg);

                }
                catch (Exception e) {
                    // Any other failure, such as a runtime exception from Build or from the URL
                    // helpers, becomes UNKNOWN_ERROR.
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }finally {

                // Shutting down the connection manager closes the connection even when the
                // response entity was never read.
                httpclient.getConnectionManager().shutdown();
            }

            }
        };
        thread.start();

    }
    /**
     * Lists the user's playlists. When offline it answers from DBManager on the calling thread.
     * Otherwise, or when that read throws, it fetches them from the server on a worker thread and
     * caches them through savePlaylists.
     */
    public void getPlayLists(final String creds, final DataLoadCallback dataLoadCallback, boolean needsRefresh){

        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);
        int offlinePlayListState  = 0;
        ArrayList<PlayList> playlists = null;
        // The mode is checked with the inherited context at the moment of the call, not on the
        // worker thread.
        if(!ConnexionManager.isOnLineMode(context)){

            try {
                // This database read runs on the caller's thread; the result still goes through
                // sendMessage, so the callback fires on a later turn of the Looper rather than
                // inside this call.
                playlists = DBManager.getInstance().getPlayLists(creds,false);

                if(playlists == null){
                    // A null result becomes an empty list, so dataLoaded always receives a list on
                    // this path.
                    playlists = new ArrayList<PlayList>();
                }
                Message msg = handler.obtainMessage(0,playlists);
                handler.sendMessage(msg);

                // Returning here skips the network fetch whenever the offline read succeeds.
                return;

            } catch (Exception e) {
                // A failed offline read falls through to the server request below.
                playlists = null;
            }
        }

        // offlinePlayListState is 0 on every path that reaches here, so the first operand is true,
        // the fetch starts, and size() is never evaluated even when playlists was set to null.
        if(offlinePlayListState == 0 || playlists.size() < 1){
            Thread thread = new Thread(){
                @Override
                public void run() {

                    DefaultHttpClient http = new DefaultHttpClient(httpParams);

                    try {
                        UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                        // Fetches the whole playlist collection; the same URL is used by
                        // getPlayListsForAdding.
                        String url = getYalaApiUrl() + getLanguage() + "/account/playlists.xml" + "?yala_credentials=" + creds;
                        HttpGet httpGet = new HttpGet(url);
                        httpGet.setHeader("X-VERSION-API","1.3");
                        httpGet.setHeader(new BasicScheme().authenticate(apiCredentials, httpGet));

                        HttpResponse res = http.execute(httpGet);
                        // The status code is not inspected; any body is parsed, and a body that is
                        // not well-formed XML ends in the SAXException branch with
                        // DATA_PARSING_ERROR.
                        InputStream is = res.getEntity().getContent();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        // Set before parse so that entity references in the response resolve to
                        // empty input.
                        xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
                        // Collects the parsed playlists; its getPlayLists result is read once
                        // parsing has finished.
                        PlayListParseHandler playlistsHandler = new PlayListParseHandler();

                        xr.setContentHandler(playlistsHandler);
                        InputSource source = new InputSource(is);

                        // Parses directly from the network stream, so read errors mid-parse
                        // surface here as IOException or SAXException.
                        xr.parse(source);

                        // A separate local from the outer playlists, which the anonymous class
                        // could not capture because it is not final.
                        ArrayList<PlayList> playlists = playlistsHandler.getPlayLists();
                        if(playlists == null){
                            playlists = new ArrayList<PlayList>();
                        }
                        // The callback is queued before caching starts, so it does not wait for
                        // the database write.
                        Message msg = handler.obtainMessage(0,playlists);
                        handler.sendMessage(msg);
                        // Passes the parser's list as returned, possibly null; savePlaylists then
                        // skips the database write but still calls cipherBaseFile.
                        savePlaylists(playlistsHandler.getPlayLists(),creds);

                    }catch(ConnectTimeoutException e){
                        Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                        handler.sendMessage(msg);

                    }catch (IOException e) {
                        Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                        handler.sendMessage(msg);

                    }catch (SAXException e) {
                        // Both SAXException here and ParserConfigurationException below are
                        // reported as DATA_PARSING_ERROR.
                        Message msg = handler.obtainMessage(0, Constants.DATA_PARSING_ERROR);
                        handler.sendMessage(msg);

                    }catch (ParserConfigurationException e) {
                        Message msg = handler.obtainMessage(0, Constants.DATA_PARSING_ERROR);
                        handler.sendMessage(msg);

                    }

                    catch (Exception e) {
                        Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                        handler.sendMessage(msg);

                    }
                    finally {
                        http.getConnectionManager().shutdown();
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Sends the same request and parse as getPlayLists, but always online, without caching the
     * result, and without replacing null with an empty list, so dataLoaded can receive null.
     */
    public void getPlayListsForAdding(final String creds, final DataLoadCallback dataLoadCallback,boolean needsRefresh){
        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);
        Thread thread = new Thread(){
            @Override
            public void run() {

                DefaultHttpClient http = new DefaultHttpClient(httpParams);

                try {
                    UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                    HttpGet httpGet = new HttpGet(getYalaApiUrl() + getLanguage() + "/account/playlists.xml" + "?yala_credentials=" + creds);
                    httpGet.setHeader("X-VERSION-API","1.3");

                    httpGet.setHeader(new BasicScheme().authenticate(apiCredentials, httpGet));

                    HttpResponse res = http.execute(httpGet);
                    InputStream is = res.getEntity().getContent();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
                    PlayListParseHandler playlistsHandler = new PlayListParseHandler();

                    xr.setContentHandler(playlistsHandler);
                    InputSource source = new InputSource(is);

                    xr.parse(source);

                    // The parser's list is posted as is; no DBManager write follows.
                    Message msg = handler.obtainMessage(0,playlistsHandler.getPlayLists());
                    handler.sendMessage(msg);

                }catch(ConnectTimeoutException e){
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                    handler.sendMessage(msg);

                }catch (IOException e) {
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                    handler.sendMessage(msg);

                }catch (SAXException e) {
                    Message msg = handler.obtainMessage(0, Constants.DATA_PARSING_ERROR);
                    handler.sendMessage(msg);

                }catch (ParserConfigurationException e) {
                    Message msg = handler.obtainMessage(0, Constants.DATA_PARSING_ERROR);
                    handler.sendMessage(msg);

                }

                catch (Exception e) {
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }
                finally {
                    http.getConnectionManager().shutdown();
                }
            }
        };
        thread.start();
    }

   /**
    * Loads the tracks of one playlist into the passed PlayList and posts that same object. The
    * tracks come from the server when online, and from DBManager when offline or when the playlist
    * is the synthetic downloads list.
    */
   public void getPlayListTracks(final PlayList playlist,final String creds, final DataLoadCallback dataLoadCallback){

        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){

           @Override
           public void run() {

               // Id "0" is the id getDownloadingTracks gives its synthetic playlist, so that list
               // is always read locally; here the mode is checked on the worker thread.
               if(ConnexionManager.isOnLineMode(context) && !playlist.getPlayListId().equals("0")){

                   DefaultHttpClient http = new DefaultHttpClient(httpParams);

                   try {
                       UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                       // getParams() output is joined to the query with an ampersand after the
                       // credentials parameter.
                       String url = getYalaApiUrl() + getLanguage() + "/account/playlists/" + playlist.getPlayListId() + ".xml" + "?yala_credentials=" + creds + "&" + getParams();
                       HttpGet httpGet = new HttpGet(url);
                       httpGet.setHeader("X-VERSION-API","1.3");
                       httpGet.setHeader(new BasicScheme().authenticate(apiCredentials, httpGet));

                       HttpResponse res = http.execute(httpGet);
                       InputStream is = res.getEntity().getContent();
                       SAXParserFactory spf = SAXParserFactory.newInstance();
                       SAXParser sp = spf.newSAXParser();

                       XMLReader xr = sp.getXMLReader();
                       xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
                       PlayListParseHandler playlistsHandler = new PlayListParseHandler();

                       xr.setContentHandler(playlistsHandler);
                       InputSource source = new InputSource(is);
                       xr.parse(source);

                       // Replaces the tracks on the caller's PlayList; a null from getPlayList()
                       // would throw here and be reported by the final catch as UNKNOWN_ERROR.
                       playlist.setTracks(playlistsHandler.getPlayList().getTracks());
                       // Posted before the database writes below, so the callback does not wait
                       // for them.
                       Message msg = handler.obtainMessage(0,playlist);
                       handler.sendMessage(msg);
                       // The fetched tracks are written to DBManager with the flag true, and then
                       // setNewOrderForPlaylist stores the order received from the server.
                       DBManager.getInstance().updatePlayListTracks(playlist,playlist.getTracks(),true);
                       DBManager.getInstance().setNewOrderForPlaylist(playlist);

                   }catch(ConnectTimeoutException e){
                       Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                       handler.sendMessage(msg);

                   }catch (IOException e) {
                       Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                       handler.sendMessage(msg);

                   }catch (SAXException e) {
                       Message msg = handler.obtainMessage(0, Constants.DATA_PARSING_ERROR);
                       handler.sendMessage(msg);

                   }catch (ParserConfigurationException e) {
                       Message msg = handler.obtainMessage(0, Constants.DATA_PARSING_ERROR);
                       handler.sendMessage(msg);

                   }

                   catch (Exception e) {
                       Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                       handler.sendMessage(msg);

                   }
                   finally {
                       http.getConnectionManager().shutdown();
                   }


               }else{
                   try {
                       // The offline read passes true as the second argument, as
                       // isPlayListDownloaded does.
                       ArrayList<Track> tracks = DBManager.getInstance().loadOfflinePlayListTracks(playlist,true);
                       // A non-empty list replaces the playlist's tracks before the playlist is
                       // posted.
                       if(tracks != null && tracks.size() > 0) {
                           playlist.setTracks(tracks);
                           Message msg = handler.obtainMessage(0, playlist);
                           handler.sendMessage(msg);
                       }else{
                           // A null or empty result posts a bare Exception; since it is not an
                           // Integer, MyHandler hands it to dataLoaded, so callers must check the
                           // payload type.
                           Message msg = handler.obtainMessage(0, new Exception());
                           handler.sendMessage(msg);
                       }

                   } catch (Exception e) {
                       // A thrown database error, unlike an empty result, arrives through
                       // dataLoadingError as UNKNOWN_ERROR.
                       Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                       handler.sendMessage(msg);
                   }

               }

            }
        };
        thread.start();
    }





    /**
     * Creates an empty playlist on the server with a POST. When the server replies 201, it reads
     * the new id from the response and posts a fresh PlayList with OK_CREATION_PLAYLIST.
     */
    public void createPlayList(final String name,final String creds,final DataLoadCallback dataLoadCallback){

        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread= new Thread(){

            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
                try {
                    UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                    HttpPost httpost = new HttpPost(getYalaApiUrl() + getLanguage() + "/account/playlists.xml" + "?yala_credentials=" + creds);
                    httpost.setHeader("X-VERSION-API","1.3");
                    httpost.setHeader("Content-Type","application/xml;charset=UTF-8");

                    httpost.setHeader(new BasicScheme().authenticate(apiCredentials, httpost));

                    // For the name "Mix <1>" the body is <playlist><name>Mix
                    // &lt;1&gt;</name></playlist>.
                    String reqXML = "<playlist><name>"+escapeXml(name)+"</name></playlist>";

                    StringEntity se = new StringEntity(reqXML, "UTF-8");
                    se.setContentType("text/xml");
                    httpost.setEntity(se);
                    HttpResponse response = httpclient.execute(httpost);

                    // Only 201 Created counts as success; a 200 reply goes to the KO branch.
                    if(response.getStatusLine().getStatusCode() == 201){
                        InputStream is1 = response.getEntity().getContent();
                        BufferedReader reader2 = new BufferedReader(new InputStreamReader(is1, "UTF-8"));
                        String xmlString2 = "";
                        String tempXmlString2 = "";
                        // Lines are concatenated without separators, so a body with <id> on one
                        // line and 7</id> on the next is read as <id>7</id>.
                        while((tempXmlString2 = reader2.readLine()) != null)
                            xmlString2 += tempXmlString2;

                        // getTagValueFromXml, inherited from DataManager, extracts the value of
                        // the id tag from the flattened body.
                        String playlistId = getTagValueFromXml("id",xmlString2);

                        PlayList playlist = new PlayList();
                        playlist.setPlayListId(playlistId);
                        playlist.setPlayListName(name);
                        // A newly created playlist starts with a count of 0, since no tracks were
                        // sent.
                        playlist.setTracksCount(0);

                        Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.OK_CREATION_PLAYLIST));
                        handler.sendMessage(msg);

                    }else{
                        // The KO result carries no playlist, because nothing was created.
                        Message msg = handler.obtainMessage(0,new UpdateObject(null,Constants.KO));
                        handler.sendMessage(msg);
                    }
                }catch(ConnectTimeoutException e){
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                    handler.sendMessage(msg);

                }catch (IOException e) {
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                    handler.sendMessage(msg);

                }
                catch (Exception e) {
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }finally {

                    httpclient.getConnectionManager().shutdown();
                }

            }
        };
        thread.start();

    }




    /**
     * Asks the server to build a playlist from an album, with album_id in the query and no request
     * body. Success requires 201, and the UpdateObject carries null because the response is not
     * read.
     */
    public void createPlayListByAlbum(final Album album,final String creds,final DataLoadCallback dataLoadCallback){

        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){

            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
                try {
                    UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                    // The album id comes before yala_credentials here, unlike the other URLs,
                    // which put yala_credentials first.
                    HttpPost httppost = new HttpPost(getYalaApiUrl() + getLanguage() + "/account/playlists.xml?album_id=" + album.getAlbumId() + "&yala_credentials=" + creds);
                    httppost.setHeader("X-VERSION-API","1.3");

                    httppost.setHeader(new BasicScheme().authenticate(apiCredentials, httppost));
                    HttpResponse response = httpclient.execute(httppost);
                    if(response.getStatusLine().getStatusCode() == 201){

                        Message msg = handler.obtainMessage(0,new UpdateObject(null,Constants.OK_CREATION_PLAYLIST_FROM_ALBUM));
                        handler.sendMessage(msg);

                    }else{
                        Message msg = handler.obtainMessage(0,new UpdateObject(null,Constants.KO));
                        handler.sendMessage(msg);
                    }
                }catch(ConnectTimeoutException e){
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                    handler.sendMessage(msg);

                }catch (IOException e) {
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                    handler.sendMessage(msg);

                }

                catch (Exception e) {
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }finally {

                    httpclient.getConnectionManager().shutdown();
                }

            }
        };
        thread.start();

    }

    /**
     * Deletes a playlist on the server and, on status 200 only, removes it from the local database
     * too. The callback then receives the same PlayList with OK_DELETE_PLAYLIST.
     */
    public void deletePlayList(final PlayList playlist,final String creds,final DataLoadCallback dataLoadCallback){

        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){

            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
                try {
                    UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                    HttpDelete httdelete = new HttpDelete(getYalaApiUrl() + getLanguage() + "/account/playlists/"+playlist.getPlayListId()+".xml" + "?yala_credentials=" + creds);
                    httdelete.setHeader("X-VERSION-API","1.3");
                    httdelete.setHeader(new BasicScheme().authenticate(apiCredentials, httdelete));
                    HttpResponse response = httpclient.execute(httdelete);
                    if(response.getStatusLine().getStatusCode() == 200){
                        // The local removal has its own empty catch, so a database failure is
                        // dropped and the server-side deletion is still reported as successful.
                        try {
                            // The DBManager null check skips the local removal when no database
                            // instance is available.
                            if(DBManager.getInstance() != null){
                                DBManager.getInstance().removePlayList(playlist);
                            }
                        } catch (Exception e) {
                        }

                        Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.OK_DELETE_PLAYLIST));
                        handler.sendMessage(msg);

                    }else{
                        Message msg = handler.obtainMessage(0,new UpdateObject(null,Constants.KO));
                        handler.sendMessage(msg);
                    }
                }catch(ConnectTimeoutException e){
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                    handler.sendMessage(msg);

                }catch (IOException e) {
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                    handler.sendMessage(msg);

                }

                catch (Exception e) {
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }finally {

                    httpclient.getConnectionManager().shutdown();
                }

            }
        };
        thread.start();

    }


    /**
     * Adds one track by id through the add_tracks endpoint; the track id is passed as the
     * track_ids query parameter.
     */
    public void addTrackToPlayList(final Track track,final PlayList playlist,final String creds,final DataLoadCallback dataLoadCallback){

        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){
            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
                try {
                    UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                    HttpPost httppost = new HttpPost(getYalaApiUrl() + getLanguage() + "/account/playlists/"+playlist.getPlayListId()+"/add_tracks.xml" + "?yala_credentials=" + creds +"&track_ids="+track.getTrackId());
                    httppost.setHeader("X-VERSION-API","1.3");
                    httppost.setHeader(new BasicScheme().authenticate(apiCredentials, httppost));
                    HttpResponse response = httpclient.execute(httppost);
                    if(response.getStatusLine().getStatusCode() == 200){

                        // Only the in-memory count goes up by one; neither the playlist's track
                        // list nor DBManager is changed.
                        playlist.setTracksCount(playlist.getTracksCount()+1);
                        Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.OK_ADD_TRACK_TO_PLAYLIST));
                        handler.sendMessage(msg);

                    }else{
                        // On failure the KO result carries null rather than the playlist.
                        Message msg = handler.obtainMessage(0,new UpdateObject(null,Constants.KO));
                        handler.sendMessage(msg);
                    }
                }catch(ConnectTimeoutException e){
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                    handler.sendMessage(msg);

                }catch (IOException e) {
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                    handler.sendMessage(msg);

                }

                catch (Exception e) {
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }finally {

                    httpclient.getConnectionManager().shutdown();
                }

            }
        };
        thread.start();

    }


    /**
     * Adds several tracks in one add_tracks request, sending the distinct track ids as a
     * comma-separated track_ids parameter.
     */
    public void addTracksToPlayList(final ArrayList<Track> tracks,final PlayList playlist,final String creds,final DataLoadCallback dataLoadCallback){

        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){
            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

                try {
                    UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                    // The HashSet removes repeated ids, so each id is sent once.
                    HashSet<String> tracksIdsSet = new HashSet<String>();
                    for(int i = 0; i<tracks.size();i++){
                        tracksIdsSet.add(tracks.get(i).getTrackId());
                    }
                    List<String> tracksIdsList = new ArrayList<String>();
                    // HashSet iteration order is unspecified, so the ids may be sent in a
                    // different order from the passed list.
                    tracksIdsList.addAll(tracksIdsSet);
                    int tracksCount = tracksIdsList.size();
                    String tracksIds = "";
                    // Each id is followed by a comma, including the last; ids 5, 9, 5 produce
                    // "5,9," or "9,5,".
                    for(int i=0;i<tracksCount;i++){
                        tracksIds+=tracksIdsList.get(i)+",";
                    }


                    HttpPost httppost = new HttpPost(getYalaApiUrl() + getLanguage() + "/account/playlists/"+playlist.getPlayListId()+"/add_tracks.xml" + "?yala_credentials=" + creds +"&track_ids="+tracksIds);
                    httppost.setHeader("X-VERSION-API","1.3");
                    httppost.setHeader(new BasicScheme().authenticate(apiCredentials, httppost));
                    HttpResponse response = httpclient.execute(httppost);
                    // A null response is treated the same way as a non-200 status.
                    if(response != null){
                        if(response.getStatusLine().getStatusCode() == 200){

                            // The count grows by tracks.size(), the length of the list as it was
                            // passed in.
                            playlist.setTracksCount(playlist.getTracksCount()+tracks.size());
                            // A list of size 1 selects OK_ADD_TRACK_TO_PLAYLIST; any other size, 0
                            // included, selects OK_ADD_TRACKS_TO_PLAYLIST.
                            Message msg = handler.obtainMessage(0,new UpdateObject(playlist,(tracks.size()==1)?Constants.OK_ADD_TRACK_TO_PLAYLIST:Constants.OK_ADD_TRACKS_TO_PLAYLIST));
                            handler.sendMessage(msg);
                        }else{
                            Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.KO));
                            handler.sendMessage(msg);
                        }
                    }else{
                        Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.KO));
                        handler.sendMessage(msg);
                    }

                }catch(ConnectTimeoutException e){
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                    handler.sendMessage(msg);

                }catch (IOException e) {
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                    handler.sendMessage(msg);

                }

                catch (Exception e) {
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }finally {

                    httpclient.getConnectionManager().shutdown();
                }

            }
        };
        thread.start();

    }

    /**
     * Removes one track from a server playlist with a DELETE to remove_tracks, then deletes the
     * same link from the local database.
     */
    public void removeTrackFromPlayList(final Track track,final PlayList playlist,final String creds,final DataLoadCallback dataLoadCallback){
        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){
            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
                try {
                    UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                    String url = getYalaApiUrl() + getLanguage() + "/account/playlists/"+playlist.getPlayListId()+"/remove_tracks.xml" + "?yala_credentials=" + creds+"&track_ids="+track.getTrackId();

                    HttpDelete httdelete = new HttpDelete(url);
                    httdelete.setHeader("X-VERSION-API","1.3");
                    httdelete.setHeader(new BasicScheme().authenticate(apiCredentials, httdelete));

                    HttpResponse response = httpclient.execute(httdelete);
                    // Logs every status code at error level under a tag that is the literal
                    // expression text.
                    Log.e("response.getStatusLine().getStatusCode()", "" + response.getStatusLine().getStatusCode());
                    if(response.getStatusLine().getStatusCode() == 200){
                        // The database deletion runs before the message; if it throws, the generic
                        // catch reports UNKNOWN_ERROR and no success message is sent.
                        DBManager.getInstance().deleteTrackFromPlaylist(track,playlist);
                        // The success payload is the Track itself, while failure sends an
                        // UpdateObject with KO, so callers tell the outcomes apart by payload
                        // type.
                        Message msg = handler.obtainMessage(0,track);
                        handler.sendMessage(msg);

                    }else{
                        Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.KO));
                        handler.sendMessage(msg);
                    }
                }catch(ConnectTimeoutException e){
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                    handler.sendMessage(msg);

                }catch (IOException e) {
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                    handler.sendMessage(msg);

                }

                catch (Exception e) {
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }finally {

                    httpclient.getConnectionManager().shutdown();
                }

            }
        };
        thread.start();

    }

    /**
     * Deletes a track only from the local database, on a worker thread, and posts the track back
     * on success.
     */
    public void removeTrackFromPlayListLocal(final Track track,final PlayList playlist,final String creds,final DataLoadCallback dataLoadCallback){

        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    // Only the track is passed to deleteTrackLocal; the playlist and creds
                    // parameters are not used in this method.
                    DBManager.getInstance().deleteTrackLocal(track);
                    Message msg = handler.obtainMessage(0,track);
                    handler.sendMessage(msg);

                }catch (Exception e) {
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }

            }
        };
        thread.start();
    }


    /**
     * Creates a named playlist, then adds the given tracks to it, with two sequential requests on
     * one client. The success message is sent only if both steps succeed, with
     * OK_CREATION_PLAYLIST.
     */
    public void createPlayListByTracks(final String name,final ArrayList<Track> tracks,final String creds,final DataLoadCallback dataLoadCallback){



        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){

            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

                try {
                    // Built before any request, so every KO message carries at least the name, and
                    // also the id once creation has succeeded.
                    PlayList playlist = new PlayList();
                    playlist.setPlayListName(name);

                    UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                    HttpPost httost = new HttpPost(getYalaApiUrl() + getLanguage() + "/account/playlists.xml" + "?yala_credentials=" + creds);
                    httost.setHeader("Content-Type","application/xml;charset=UTF-8");
                    httost.setHeader("X-VERSION-API","1.3");
                    httost.setHeader(new BasicScheme().authenticate(apiCredentials, httost));

                    String reqXML = "<playlist><name>"+escapeXml(name)+"</name></playlist>";

                    StringEntity se = new StringEntity(reqXML, "UTF-8");
                    se.setContentType("text/xml");
                    httost.setEntity(se);
                    HttpResponse response = httpclient.execute(httost);
                    if(response.getStatusLine().getStatusCode() == 201){
                        // Reading the body to its end consumes the first entity before the same
                        // client runs the second request.
                        InputStream is1 = response.getEntity().getContent();
                        BufferedReader reader2 = new BufferedReader(new InputStreamReader(is1, "UTF-8"));
                        String xmlString2 = "";
                        String tempXmlString2 = "";
                        while((tempXmlString2 = reader2.readLine()) != null)
                            xmlString2 += tempXmlString2;

                        // Same id extraction as createPlayList; the id is stored on the playlist
                        // before the tracks are added.
                        String playlistId = getTagValueFromXml("id",xmlString2);
                        playlist.setPlayListId(playlistId);



                        // The ids are deduplicated and comma-joined exactly as in
                        // addTracksToPlayList.
                        HashSet<String> tracksIdsSet = new HashSet<String>();
                        for(int i = 0; i<tracks.size();i++){
                            tracksIdsSet.add(tracks.get(i).getTrackId());
                        }
                        List<String> tracksIdsList = new ArrayList<String>();
                        tracksIdsList.addAll(tracksIdsSet);
                        int tracksCount = tracksIdsList.size();
                        // Unlike addTracksToPlayList, the count here is the number of distinct
                        // ids.
                        playlist.setTracksCount(tracksCount);
                        String tracksIds = "";
                        for(int i=0;i<tracksCount;i++){
                            tracksIds+=tracksIdsList.get(i)+",";
                        }



                        // Uses the id just returned by the server; the second request shares the
                        // httpclient and the Basic credentials of the first.
                        HttpPost httppost = new HttpPost(getYalaApiUrl() + getLanguage() + "/account/playlists/"+playlistId+"/add_tracks.xml" + "?yala_credentials=" + creds +"&track_ids="+tracksIds);
                        httppost.setHeader("X-VERSION-API","1.3");
                        httppost.setHeader(new BasicScheme().authenticate(apiCredentials, httppost));
                        HttpResponse response2 = httpclient.execute(httppost);
                        if(response2 != null ){
                            if(response2.getStatusLine().getStatusCode() == 200){
                                Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.OK_CREATION_PLAYLIST));
                                handler.sendMessage(msg);
                            }else {
                                // The playlist already exists on the server at this point, so a KO
                                // here means only the track addition failed.
                                Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.KO));
                                handler.sendMessage(msg);
                            }
                        }else{
                            Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.KO));
                            handler.sendMessage(msg);
                        }


                    }else{
                        // Creation was not answered with 201, so the playlist carries its name but
                        // no id.
                        Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.KO));
                        handler.sendMessage(msg);
                    }
                }catch(ConnectTimeoutException e){
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                    handler.sendMessage(msg);

                }catch (IOException e) {
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                    handler.sendMessage(msg);

                }

                catch (Exception e) {
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }finally {

                    httpclient.getConnectionManager().shutdown();
                }

            }
        };
        thread.start();
    }






    /**
     * Writes playlists to the local database on a background thread without a callback; failures
     * are only printed.
     */
    public void savePlaylists(final ArrayList<PlayList> playLists,final String creds){

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    if(playLists != null){
                        // A null list skips the save step.
                        DBManager.getInstance().savePlaylists(playLists,creds);
                    }
                    // Runs after the save, or alone when the list is null; it is skipped only if
                    // the save throws.
                    DBManager.getInstance().cipherBaseFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    /**
     * Sends the playlist's current track order to the server's order endpoint; the ids are taken
     * from playlist.getTracks() in list order.
     */
    public void ordrePlayListTracks(final PlayList playlist,final String creds,final DataLoadCallback dataLoadCallback){

        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){
            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
                try {
                    UsernamePasswordCredentials apiCredentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());

                    String url = getYalaApiUrl() + getLanguage() + "/account/playlists/"+playlist.getPlayListId()+"/order.xml"+ "?yala_credentials=" + creds;

                    HttpPost httost = new HttpPost(url);
                    httost.setHeader("Content-Type","application/xml;charset=UTF-8");
                    httost.setHeader("X-VERSION-API","1.3");
                    httost.setHeader(new BasicScheme().authenticate(apiCredentials, httost));
                    // Tracks 3, 1, 2 give <track_ids
                    // type="array"><track_id>3</track_id><track_id>1</track_id><track_id>2</track_id></track_ids>.
                    String reqXML = "<track_ids type=\"array\">";
                    // If getTracks() returns null, this loop throws and the final catch reports
                    // UNKNOWN_ERROR.
                    for(Track track : playlist.getTracks()){
                        reqXML += "<track_id>"+track.getTrackId()+"</track_id>";
                    }
                    reqXML += "</track_ids>";
                    StringEntity se = new StringEntity(reqXML, "UTF-8");
                    se.setContentType("text/xml");
                    httost.setEntity(se);

                    HttpResponse response = httpclient.execute(httost);
                    // Only 200 counts as success; the local order is not written to DBManager
                    // here.
                    if(response.getStatusLine().getStatusCode() == 200){
                        Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.OK_PLAYLIST_ORDRED));
                        handler.sendMessage(msg);

                    }else{
                        Message msg = handler.obtainMessage(0,new UpdateObject(playlist,Constants.KO));
                        handler.sendMessage(msg);
                    }
                }catch(ConnectTimeoutException e){
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_TIMEOUT_ERROR);
                    handler.sendMessage(msg);

                }catch (IOException e) {
                    Message msg = handler.obtainMessage(0, Constants.CONNECTION_ERROR);
                    handler.sendMessage(msg);

                }
                catch (Exception e) {
                    Message msg = handler.obtainMessage(0, Constants.UNKNOWN_ERROR);
                    handler.sendMessage(msg);

                }finally {

                    httpclient.getConnectionManager().shutdown();
                }
            }
        };
        thread.start();

    }

    /**
     * Builds a synthetic playlist of the tracks recorded for download and counts how many are
     * already downloaded, then posts it.
     */
    public void getDownloadingTracks(final DataLoadCallback dataLoadCallback){

        final Handler handler = new PlaylistsManager.MyHandler(dataLoadCallback);

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    Log.e("PlaylistsManger", "getDownloadingTracks");
                    // The current online state and the flag true are passed to the database query.
                    ArrayList<Track> tracks = DBManager.getInstance().loadDownloadingTracks(ConnexionManager.isOnLineMode(context),true);

                    PlayList playlist = new PlayList();
                    playlist.setTracks(tracks);
                    playlist.setTracksCount(tracks.size());
                    playlist.setPlayListName("Downloading tracks");
                    // Id "0" makes getPlayListTracks read this playlist from the database instead
                    // of the server.
                    playlist.setPlayListId("0");
                    int downloadedtracksCount = 0;
                    if(tracks != null && tracks.size() > 0){
                        for(Track t : playlist.getTracks()){
                            // Each track is checked against the synthetic playlist, one database
                            // lookup per track.
                            if(DBManager.getInstance().isTrackDownloaded(t, playlist)){
                                downloadedtracksCount++;
                            }
                        }
                    }
                    // For 5 tracks of which 3 are already stored, getTracksCount is 5 and the
                    // downloaded count is 3.
                    playlist.setDownloadedTracks(downloadedtracksCount);
                    Log.e("downloades,playlist", ""+playlist.getTracksCount());
                    Message msg = handler.obtainMessage(0,playlist);
                    handler.sendMessage(msg);

                }catch (Exception e) {
                    // The exception object itself is posted; since it is not an Integer, it
                    // reaches dataLoaded rather than dataLoadingError.
                    Message msg = handler.obtainMessage(0, e);
                    handler.sendMessage(msg);

                }

            }
        };
        thread.start();
    }


    /**
     * Runs on the caller's thread and forwards directly to DBManager.
     */
    public void addTrackToDownloads(Track track,PlayList playList , boolean isSponsored){
        DBManager.getInstance().addTrackToDownloadedTracksList(track,playList,isSponsored);
    }

    /**
     * Returns false when DBManager has no instance; exceptions from the lookup reach the caller.
     */
    public boolean isTrackDownloaded(Track track,PlayList playList){
        return DBManager.getInstance() != null?DBManager.getInstance().isTrackDownloaded(track, playList):false;
    }
    
    /**
     * Unlike the two-argument overload, any exception here is caught and turned into false.
     */
    public boolean isTrackDownloaded(Track track){
        try {
            return DBManager.getInstance() != null?DBManager.getInstance().isTrackDownloaded(track):false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * check if the playlist is downloaded or not
     * @param playlist
     * @return
     */
    public boolean isPlayListDownloaded(PlayList playlist){

        // Runs synchronously on the caller's thread with the flag true.
        return DBManager.getInstance().isPlayListDowloaded(playlist,true);
    }



    /**
     * Inner Handler that routes worker-thread results to a DataLoadCallback on the Looper of the
     * thread that created it.
     */
    class MyHandler extends Handler{

        /**
         * May be null, in which case handleMessage ignores every message.
         */
        DataLoadCallback dataLoadCallback;
        /**
         * Leaves the callback null, so a handler built this way delivers nothing.
         */
        public MyHandler(){}

        public MyHandler(DataLoadCallback dataLoadCallback){
            this.dataLoadCallback = dataLoadCallback;
        }

        @Override
        public void handleMessage(final Message msg){

            DataLoadCallback dataLoadCallback = this.dataLoadCallback;
            // The try keeps an exception thrown inside a callback from escaping onto the Looper
            // thread; such exceptions are dropped.
            try {
                if(dataLoadCallback!=null){
                    // Integer payloads are the Constants error codes posted by the catch blocks
                    // above.
                    if(msg.obj instanceof Integer){
                        this.dataLoadCallback.dataLoadingError((Integer)msg.obj);
                    }else{
                        // Every other payload, including a null list, an UpdateObject, a Track or
                        // an Exception object, goes to dataLoaded.
                        this.dataLoadCallback.dataLoaded(msg.obj);
                    }

                }
            } catch (Exception e) {
            }

        }

    }
}
