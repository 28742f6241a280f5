/*
 * Shows the selected movie's details as an HTML page in a WebView. Labels and a padding value are
 * resolved from resources on attach, and the labels are dropped on detach. The view subscribes to
 * the selected movie in MovieSettings. Each emission hides the page behind a progress view,
 * rebuilds the HTML and loads it. The WebViewClient reveals the page once it finishes loading, and
 * onDestroyView unsubscribes and clears the view references.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MovieFullInfoFragment extends ActivityAwareFragment {

    private User user;
    private WebView webView;
    private View progressView;
    private Subscription disposable;
    /**
     * -1 means not yet computed. It is set once in onAttach and is not reset on detach, so later
     * attaches reuse it.
     */
    private int paddingPx = -1;
    private String yearLabel;
    private String kinopoiskLabel;
    private String imdbLabel;
    private String genreLabel;
    private String actorsLabel;
    private String descriptionLabel;
    private String directorLabel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Context activity = getLicenceActivity();
        // Each label is loaded only while null. onDetach nulls them, so every attach reloads them
        // from the current context.
        if (yearLabel == null)
            this.yearLabel = activity.getString(R.string.year);
        if (kinopoiskLabel == null)
            this.kinopoiskLabel = activity.getString(R.string.kinopoisk);
        if (imdbLabel == null)
            this.imdbLabel = activity.getString(R.string.imdb);
        if (genreLabel == null)
            this.genreLabel = activity.getString(R.string.genre);
        if (actorsLabel == null)
            this.actorsLabel = activity.getString(R.string.actors);
        if (descriptionLabel == null)
            this.descriptionLabel = activity.getString(R.string.description);
        if (directorLabel == null)
            this.directorLabel = activity.getString(R.string.director);
        if (paddingPx == -1)
            paddingPx = Math.round(getResources().getDimension(R.dimen.defaultPadding) / getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.yearLabel = null;
        this.kinopoiskLabel = null;
        this.imdbLabel = null;
        this.genreLabel = null;
        this.actorsLabel = null;
        this.descriptionLabel = null;
        this.directorLabel = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = getLicenceActivity().getCurrentUser();
        // With no current user, a base view is returned and no WebView or subscription is created.
        if (user == null) return super.onCreateView(inflater, container, savedInstanceState);
        final View result = inflater.inflate(R.layout.movie_full_info_fragment, container, false);
        webView = result.findViewById(R.id.webView);
        progressView = result.findViewById(R.id.progressBar);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDefaultFontSize(18);
        // JavaScript is needed for the page's inline onError handler that replaces a failed
        // poster.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Both overloads load every navigated URL inside this same WebView instead of handing it
        // elsewhere; one takes a request, the other a plain URL.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page can finish after onDestroyView has cleared these fields, hence the null
                // checks.
                if (MovieFullInfoFragment.this.webView != null)
                    MovieFullInfoFragment.this.webView.setVisibility(View.VISIBLE);
                if (progressView != null)
                    progressView.setVisibility(View.INVISIBLE);
            }
        });

        // With no movie selected yet, only the progress view shows.
        if (user.getMovieSettings().getSelectedMovie().getValue() == null) {
            webView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
        }
        // Results are delivered on the main thread because onMovieLoaded changes views and reloads
        // the WebView.
        disposable = user.getMovieSettings().getSelectedMovie().asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMovieLoaded, ErrorLogger::log);
        return result;
    }

    /**
     * The page stays hidden behind the progress view until onPageFinished reveals the new content.
     */
    private void onMovieLoaded(MediaDetails details) {
        webView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        showMovieInfo(details);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null) {
            disposable.unsubscribe();
            disposable = null;
        }
        webView = null;
        progressView = null;
    }

    private void showMovieInfo(MediaDetails details) {
        String valueColorHex = user.getLogoData().getSecondaryColorHex();
        // Drops the first two hex digits, the alpha byte, of the colour. For example, 0xFFFFFFFF
        // gives "ffffffff", then "ffffff", then "#ffffff".
        String labelColorHex = "#" + Integer.toHexString(user.getLogoData().getTextColor()).substring(2);
        // The script's onError runs when the poster fails to load. For a non-favourite it removes
        // the first image. For a favourite it swaps the image for ic_favorite_active.png, resolved
        // against the drawable base URL below, at width 24, and clears its onerror.
        final String titleHtml =
                "<html>" +
                "<script>" +
                    "function onError() {" +
                        (!details.getFavorite().getValue() ?
                        "document.getElementsByTagName(\"img\")[0].remove();" :
                        "var image = document.getElementsByTagName(\"img\")[0];" +
                            "image.src = \"ic_favorite_active.png\";" +
                            "image.width = \"24\";" +
                            "image.onerror = \"\";") +
                    "}" +
                "</script>" +
                "<body style=\"margin: 0; padding: " + paddingPx + "px\">" +
                "<font color='" + labelColorHex + "'>";
        String resultHtml = titleHtml;
        // The img tag is left open after src=". The encoded poster URL and the closing of the tag
        // are appended in the loadDataWithBaseURL call.
        if (!TextUtils.isEmpty(details.getPosterPath())) {
            resultHtml += "<img style=\"float: left; margin-right: " + paddingPx + "px; margin-bottom: " + paddingPx +
                    "px;\" width=\"45%\" onerror=\"onError()\" src=\"";
        }
        // Each section is added only when its value is present and begins with a <br/> separator.
        // Movie text is HTML-encoded, while labels and colours are inserted as they are.
        final StringBuilder details_builder = new StringBuilder();
        if (details != null) {
            if (!TextUtils.isEmpty(details.getName())) {
                details_builder.append("<big>");
                details_builder.append(TextUtils.htmlEncode(details.getName()));
                details_builder.append("</big>");
                details_builder.append("<br/>");
            }
            if (!TextUtils.isEmpty(details.getOriginalName())) {
                details_builder.append(TextUtils.htmlEncode(details.getOriginalName()));
                details_builder.append("<br/>");
            }
            if (details.getYear() > 0) {
                details_builder.append("<br/>");
                details_builder.append("<font color='" + valueColorHex + "'>");
                details_builder.append(yearLabel);
                details_builder.append(": ");
                details_builder.append("</font>");
                details_builder.append(details.getYear());
                details_builder.append("<br/>");
            }
            if (details.getKinopoiskRating() > 0) {
                details_builder.append("<br/>");
                details_builder.append("<font color='" + valueColorHex + "'>");
                details_builder.append(kinopoiskLabel);
                details_builder.append(": ");
                details_builder.append("</font>");
                // Two decimals in the default locale. For example, 7.456 gives "7.46", or "7,46"
                // where a comma is the decimal separator.
                details_builder.append(String.format(Locale.getDefault(), "%.02f", details.getKinopoiskRating()));
                details_builder.append("<br/>");
            }
            if (details.getImdbRating() > 0) {
                details_builder.append("<br/>");
                details_builder.append("<font color='" + valueColorHex + "'>");
                details_builder.append(imdbLabel);
                details_builder.append(": ");
                details_builder.append("</font>");
                details_builder.append(String.format(Locale.getDefault(), "%.02f", details.getImdbRating()));
                details_builder.append("<br/>");
            }
            ArrayList<Genre> genres = details.getGenres();
            if (genres != null && genres.size() > 0) {
                details_builder.append("<br/>");
                details_builder.append("<font color='" + valueColorHex + "'>");
                details_builder.append(genreLabel);
                details_builder.append(": ");
                details_builder.append("</font>");
                // Genre titles are joined with ", ", and a null title becomes an empty string.
                for (int i = 0; i < genres.size(); i++) {
                    final String genreName = genres.get(i).getTitle();
                    details_builder.append(genreName == null ? "" : TextUtils.htmlEncode(genreName));
                    if (i < genres.size() - 1)
                        details_builder.append(", ");
                }
                details_builder.append("<br/>");
            }
            if (!TextUtils.isEmpty(details.getDirector())) {
                details_builder.append("<br/>");
                details_builder.append("<font color='" + valueColorHex + "'>");
                details_builder.append(directorLabel);
                details_builder.append(": ");
                details_builder.append("</font>");
                details_builder.append(TextUtils.htmlEncode(details.getDirector()));
                details_builder.append("<br/>");
            }
            if (!TextUtils.isEmpty(details.getActors())) {
                details_builder.append("<br/>");
                details_builder.append("<font color='" + valueColorHex + "'>");
                details_builder.append(actorsLabel);
                details_builder.append(": ");
                details_builder.append("</font>");
                details_builder.append(TextUtils.htmlEncode(details.getActors()));
                details_builder.append("<br/>");
            }
            if (!TextUtils.isEmpty(details.getDescription())) {
                details_builder.append("<br/>");
                details_builder.append("<font color='" + valueColorHex + "'>");
                details_builder.append(descriptionLabel);
                details_builder.append(": ");
                details_builder.append("</font>");
                details_builder.append(TextUtils.htmlEncode(details.getDescription()));
                details_builder.append("<br/>");
            }
            // Remove <br> at start and end
            if (details_builder.toString().startsWith("<br/>")) {
                details_builder.delete(0, 5);
            }
            if (details_builder.toString().endsWith("<br/>")) {
                details_builder.delete(details_builder.lastIndexOf("<br/>"), details_builder.length());
            }
        }

        // With a poster, the base URL points at drawable resources so the fallback image name in
        // onError resolves. The src is the images URL plus the poster path, HTML-encoded for the
        // attribute. Without a poster, no base URL is given.
        if (!TextUtils.isEmpty(details.getPosterPath()))
            webView.loadDataWithBaseURL("file:///android_res/drawable/",
                    resultHtml + TextUtils.htmlEncode(user.getImagesUrl() + details.getPosterPath()) + "\"/><p>" + details_builder.toString() +
                            "</p></font></body></html>",
                    "text/html", "UTF-8", null);
        else
            webView.loadDataWithBaseURL(null,
                    resultHtml + details_builder.toString() +
                            "</p></font></body></html>", "text/html", "UTF-8", null);

    }
}
