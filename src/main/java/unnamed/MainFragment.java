/*
 * Hosts the launcher screen for the current user: a full-screen, landscape ViewPager of launcher
 * pages with an indicator, a logo and a background. On resume, while the adapter has at most one
 * page, it gets the tv, vclub and radio section flags. It caches them and splits the enabled
 * sections, plus a settings entry, into pages of columnCount x rowCount items. Logo and background
 * follow the user's logo stream. All subscriptions share one CompositeSubscription, which is
 * released in onDestroyView together with the view references. The current page survives view
 * recreation and saved state.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.views.ViewPagerIndicator;
import com.infomir.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MainFragment extends ActivityAwareFragment {

    /**
     * A new one is created for each view in onCreateView and unsubscribed in onDestroyView. An
     * unsubscribed CompositeSubscription immediately unsubscribes anything added later, so each
     * view needs a fresh one.
     */
    private CompositeSubscription   disposables;
    private SectionPagerAdapter pagerAdapter;

    private PercentFrameLayout  rootLayout;
    private ViewPager       pager;
    private ImageView       logoView;

    private AlertDialogBuilder dialog;
    private AlertDialogBuilder request;

    private View progressBar;

    private User        user;

    /**
     * The page index to return to. It carries over when the view is recreated and is restored from
     * saved state.
     */
    private int                             lastPage;
    /**
     * Cached section flags in tv, vclub, radio order. Once filled, later loads reuse them instead
     * of asking the user again.
     */
    private ArrayList<Boolean>              enabledSections;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fullscreen is set on attach, and the force-not-fullscreen flag is cleared so it does not
        // conflict with it.
        getLicenceActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getLicenceActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        user = getLicenceActivity().getCurrentUser();
        // With no current user no view is created. onResume then skips loading because
        // pagerAdapter stays null.
        if (user == null)
            return null;

        // Without saved state, the field keeps its value from a previous view of this fragment.
        if (savedInstanceState != null)
            lastPage = savedInstanceState.getInt("last_page", 0);

        final View rootView = inflater.inflate(R.layout.launcher_fragment, container, false);
        rootLayout = rootView.findViewById(R.id.launcherRootLayout);

        logoView = rootView.findViewById(R.id.logoView);
        applyLogoStyle();

        progressBar = rootView.findViewById(R.id.progressBar);

        pager = rootView.findViewById(R.id.viewPager);
        ViewPagerIndicator indicator = rootView.findViewById(R.id.viewPagerIndicator);
        pagerAdapter = new SectionPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        // Must exist before subscribeLogo, which adds to it.
        disposables = new CompositeSubscription();

        subscribeLogo();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The page is captured before the pager is released, so a recreated view returns to it.
        if (pager != null)
            lastPage = pager.getCurrentItem();

        super.onDestroyView();
        // These null checks cover the case where onCreateView returned early without a user and
        // nothing was created.
        if (disposables != null)
            disposables.unsubscribe();
        if (dialog != null)
            dialog.dismiss();
        if (request != null)
            request.cancel();

        dialog = null;
        request = null;
        pagerAdapter = null;

        // Clearing the background and the logo drawable releases the images loaded for this view.
        if (rootLayout != null)
            ViewCompat.setBackground(rootLayout, null);

        if (logoView != null)
            logoView.setImageDrawable(null);

        pager = null;

        progressBar = null;

        user = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // At most one page means one of three cases: the sections were never built, only the error
        // fallback page is present, or all sections fit on one page. In the last case the cached
        // flags make the reload cheap.
        if (pagerAdapter != null && pagerAdapter.getCount() <= 1)
            loadSections();

        if (getLicenceActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            getLicenceActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Falls back to lastPage when the view is gone and pager is null.
        savedInstanceState.putInt("last_page", pager != null ? pager.getCurrentItem() : lastPage);
    }

    private void applyLogoStyle() {
        // getFraction with base 1 and pbase 1 yields the raw fraction for the percent layout. It
        // is applied only when the config asks for a top margin.
        LogoConfig config = CenterFitConfig.DEFAULT_SCALE_MODE;
        PercentFrameLayout.LayoutParams lp = (PercentFrameLayout.LayoutParams) logoView.getLayoutParams();
        lp.gravity = config.getGravity();
        if (config.hasTopMargin()) {
            PercentLayoutHelper.PercentLayoutInfo pli = lp.getPercentLayoutInfo();
            pli.topMarginPercent = getResources().getFraction(R.dimen.logo_top_margin_percent, 1, 1);
        }
        logoView.setScaleType(config.getScaleType());
    }

    private void loadLogo(LogoData logo) {
        // A null URL, or an empty result, skips loading and leaves the logo view unchanged.
        // Otherwise Glide shows the default logo while loading and on error.
        String logoUrl = logo.getUrl() == null ? null : AppUtils.validUrlOrNull(logo.getUrl());
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(getContext())
                    .load(logoUrl)
                    .placeholder(R.drawable.ic_stalker_logo)
                    .error(R.drawable.ic_stalker_logo)
                    .crossFade()
                    .into(logoView);
        }
    }

    private void subscribeLogo() {
        // An inactive user gets no logo subscription, so the layout's own logo and background
        // stay.
        if (user == null || !user.isActive())
            return;

        // Results move to the main thread because showLogo changes views; errors are only logged.
        Subscription disposable = user.observeLogo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLogo, ErrorLogger::log);
        if (disposable != null)
            disposables.add(disposable);
    }

    private void showLogo(LogoData logo) {
        AppUtils.loadBackground(logo, rootLayout);
        loadLogo(logo);
    }

    private void loadSections() {
        final Observable<ArrayList<Boolean>> sections;
        // First load. combineLatest emits once all three flag sources have emitted, and again
        // whenever any of them changes. Each emission is a new list in tv, vclub, radio order,
        // which storeSections caches.
        if (enabledSections == null || enabledSections.size() == 0) {
            // load sections
            final Observable<Boolean> tvObservable = user.isSectionEnabled("tv");
            final Observable<Boolean> vclubObservable = user.isSectionEnabled("vclub");
            final Observable<Boolean> radioObservable = user.isSectionEnabled("radio");

            sections = Observable.combineLatest(
                    tvObservable,
                    vclubObservable,
                    radioObservable,
                    MainFragment::combineFlags
            )
                    .doOnNext(this::storeSections);
        } else {
            // With cached flags, the progress bar is hidden and the pager shown at once, without
            // waiting for the fade.
            sections = Observable.just(enabledSections);
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setAlpha(0.0f);
            pager.setAlpha(1.0f);
            pager.setVisibility(View.VISIBLE);
        }

        // doOnSubscribe starts the fade from progress bar to pager when the subscription begins.
        // Results arrive on the main thread because buildSections changes the adapter and the
        // pager.
        Subscription disposable = sections
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> animateIn())
                .subscribe(
                        this::buildSections,
                        this::showError
                );

        disposables.add(disposable);
    }

    private static ArrayList<Boolean> combineFlags(Boolean t, Boolean v, Boolean r) {
        ArrayList<Boolean> flags = new ArrayList<>();
        flags.add(t);
        flags.add(v);
        flags.add(r);
        return flags;
    }

    private void storeSections(ArrayList<Boolean> sections) {
        // Copies into a new list, so the cache is separate from the list handed to buildSections.
        enabledSections = new ArrayList<>();
        enabledSections.addAll(sections);
    }

    private void animateIn() {
        AnimationUtils.setAlpha(progressBar, 0.0f);
        AnimationUtils.setAlpha(pager, 1.0f);
    }

    private void buildSections(ArrayList<Boolean> enabledSections) {
        // When no section is enabled, no pages are built and the session is set inactive.
        if (!enabledSections.contains(true)) {
            SessionManager.getInstance().setActive(false);
            return;
        }

        pagerAdapter.clearFragments();

        List<String> allSections = new ArrayList<>();
        // The indices follow combineFlags order: 0 is tv, 1 is vclub, 2 is radio.
        if (enabledSections.get(0))
            allSections.add("tv");
        if (enabledSections.get(1))
            allSections.add("vclub");
        if (enabledSections.get(2))
            allSections.add("radio");

        // add settings btn
        allSections.add("settings");

        int columnCount = getResources().getInteger(R.integer.launcherColumnCount);
        int rowCount = getResources().getInteger(R.integer.launcherRowCount);
        int itemsPerPage = columnCount * rowCount;
        // Slices the list into pages of itemsPerPage. With 2 columns and 2 rows, all four entries
        // make one full page. With 3 columns and 1 row they make [tv, vclub, radio] and
        // [settings]. The second argument is true for a full page or any page after the first, so
        // only a short first page gets false.
        for (int i = 0; i < allSections.size(); i += itemsPerPage) {
            List<String> pageSections = allSections.subList(i, Math.min(i + itemsPerPage, allSections.size()));
            pagerAdapter.addFragment(pageSections, pageSections.size() == itemsPerPage || i > 0);
        }

        pagerAdapter.notifyDataSetChanged();

        // The saved page is applied only if it still exists. For example, lastPage 1 is ignored
        // when only one page was built.
        if (lastPage >= 0 && lastPage < pagerAdapter.getCount())
            pager.setCurrentItem(lastPage);
    }

    private void showError(final Throwable throwable) {
        // On failure the pages are replaced by a single settings page, so settings stay reachable.
        // pagerAdapter is null after onDestroyView, which makes late errors no-ops.
        if (pagerAdapter != null) {
            pagerAdapter.clearFragments();
            ArrayList<String> items = new ArrayList<>();
            items.add("settings");
            pagerAdapter.addFragment(items, false);
            pagerAdapter.notifyDataSetChanged();
        }
    }

}
