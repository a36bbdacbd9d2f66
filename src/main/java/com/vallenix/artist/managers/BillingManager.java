package com.vallenix.artist.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.vallenix.artist.managers.handlers.ConfigParseHandler;
import com.vallenix.artist.managers.handlers.JSONParser;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.model.billing.Article;
import com.vallenix.artist.model.billing.Facet;
import com.vallenix.artist.utils.ConnexionManager;
import com.vallenix.artist.utils.Constants;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The user's billing state and likes. The state comes from the config document of the API,
 * asked for once the app has a context (once per context); until it arrives, and when it cannot
 * be had, the current article is one with no downloads left, neither premium nor sponsored. The
 * one instance is the YoauthAuthenticationManager.
 */
public class BillingManager extends DataManager {

    // Likes are sent and read one after the other, so a list read after a like includes it.
    private static final ExecutorService likesQueue = Executors.newSingleThreadExecutor();

    /**
     * Null until a config arrives, and again after each new request.
     */
    private volatile Facet currentFacet = null;

    /**
     * Never null: it starts unpaid, and read() only replaces it with a non-null article.
     */
    private volatile Article currentArticle = unpaidArticle();

    /**
     * The context for which the config was last asked. Only a different context starts another
     * request.
     */
    private Context configContext = null;

    protected BillingManager() {
    }

    /**
     * Every call may ask for the config, but requestConfig sends it at most once per context.
     */
    public static BillingManager getInstance() {
        BillingManager billingManager = YoauthAuthenticationManager.getInstance();
        billingManager.requestConfig();
        return billingManager;
    }

    /**
     * An expired, non-premium article: the state the user has before a config arrives, or without
     * one.
     */
    private static Article unpaidArticle() {
        Article article = new Article("", 0);
        article.setStatus(Article.EXPIRED_STATUS);
        article.setPremium(false);
        return article;
    }

    /**
     * Synchronized, so that callers racing on a new context start only one load. The state is
     * reset before the request, so a facet from an earlier context is never read while the new one
     * loads.
     */
    private synchronized void requestConfig() {
        if (context == null || context == configContext) {
            return;
        }
        configContext = context;
        currentFacet = null;
        currentArticle = unpaidArticle();
        // No callback: a failed load only leaves the unpaid article in place.
        new CatalogueLoad("/config.xml?mcc=" + getMcc() + "&mnc=" + getMnc(), new MyHandler(null)) {
            @Override
            Object read(HttpResponse response) throws Exception {
                ConfigParseHandler configHandler = new ConfigParseHandler();
                parse(response, configHandler);
                // May set the facet to null when the config has none.
                currentFacet = configHandler.getCurrentFacet();
                if (configHandler.getCurrentArticle() != null) {
                    currentArticle = configHandler.getCurrentArticle();
                }
                return null;
            }
        }.start();
    }

    public Facet getCurrentFacet() {
        return currentFacet;
    }

    public Article getCurrentArticle() {
        return currentArticle;
    }

    public boolean isSponsored() {
        // Read once into a local, so a reset between the null check and the call cannot throw.
        Facet facet = currentFacet;
        return facet != null && "true".equalsIgnoreCase(facet.getSponsored());
    }

    public boolean isCurrentArticlePremium() {
        return getCurrentArticle().isPremium();
    }

    public String getCountryCode() {
        Facet facet = currentFacet;
        return facet != null ? facet.getCountryCode() : null;
    }

    /**
     * For a sponsored user the mail ends with the sponsor's download link; other mails are left
     * as they are.
     */
    public String correctShareLink(String text) {
        Facet facet = currentFacet;
        if (isSponsored() && facet.getSponsorDownloadUrl() != null) {
            // The text is HTML, so the link goes on its own line.
            return text + "<br>" + facet.getSponsorDownloadUrl();
        }
        return text;
    }

    public SharedPreferences getMyPrefs() {
        if (myPrefs == null) {
            // Falls back on the context of the DataManager singleton when this instance has none
            // yet.
            if (context == null) {
                context = DataManager.getInstance().context;
            }
            myPrefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        }
        return myPrefs;
    }

    /**
     * @return the mobile country code of the network, or "" without one
     */
    public String getMcc() {
        // The operator string is the MCC (three digits) followed by the MNC. For example, "12345"
        // gives mcc "123" and mnc "45".
        String operator = getNetworkOperator();
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * @return the mobile network code, or "" without one
     */
    public String getMnc() {
        String operator = getNetworkOperator();
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    private String getNetworkOperator() {
        // Any failure, such as no context or no telephony service, gives "", so the config URL can
        // still be built.
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            return operator != null ? operator : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stores the like ("like") or drops it ("unlike") here at once, then tells the API, whose
     * counts come back to the callback as a Like.
     */
    public void setLike(DataLoadCallback dataLoadCallback, final Like like, final String action) {
        // The local store changes before the API answers. Any action other than "like" deletes.
        if ("like".equals(action)) {
            DBManager.getInstance().saveLike(like);
        } else {
            DBManager.getInstance().deleteLike(like);
        }
        likesQueue.execute(new CatalogueLoad("/account/likes/" + like.getType() + "/" + like.getId() + "/" + action + ".json",
                dataLoadCallback) {
            @Override
            HttpRequestBase request(String url) {
                return new HttpPost(url);
            }

            @Override
            Object read(HttpResponse response) throws Exception {
                Like counted = JSONParser.getInstance().getLike(getContentFromHttpResponse(response), like.getLikable());
                // A non-200 status or an unparseable body becomes UNKNOWN_ERROR. The local change
                // made above is kept.
                if (response.getStatusLine().getStatusCode() != 200 || counted == null) {
                    return Constants.UNKNOWN_ERROR;
                }
                like.setFollowers(counted.getFollowers());
                like.setLikes(counted.getLikes());
                like.getLikable().setLikesNumber(counted.getLikes());
                // Saved again so that the stored like carries the fresh counts.
                if ("like".equals(action)) {
                    DBManager.getInstance().saveLike(like);
                }
                return like;
            }
        });
    }

    /**
     * Answers an ArrayList of the user's likes of this artist, each with its album, track or
     * video: the API's list, kept here too, or offline the list kept here.
     */
    public void getSavedLikes(DataLoadCallback dataLoadCallback) {
        final Handler handler = new MyHandler(dataLoadCallback);
        // Offline, the stored list is read on the same queue, after any pending likes. It never
        // answers null: an empty list instead.
        if (!ConnexionManager.isOnLineMode(context)) {
            likesQueue.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Like> likes = DBManager.getInstance().getLikes();
                    handler.sendMessage(handler.obtainMessage(0, likes != null ? likes : new ArrayList<Like>()));
                }
            });
            return;
        }
        likesQueue.execute(new CatalogueLoad("/account/likes.json", handler) {
            @Override
            Object read(HttpResponse response) throws Exception {
                if (response.getStatusLine().getStatusCode() != 200) {
                    return Constants.UNKNOWN_ERROR;
                }
                ArrayList<Like> likes = new ArrayList<Like>();
                for (Like like : JSONParser.getInstance().getLikes(getContentFromHttpResponse(response))) {
                    // Likes whose album, track or video could not be parsed are dropped. The rest
                    // are marked liked.
                    if (like.getLikable() != null) {
                        like.getLikable().setLiked(true);
                        likes.add(like);
                    }
                }
                DBManager.getInstance().saveLikes(likes);
                return likes;
            }
        });
    }
}
