/*
 * Wires the app's objects by hand in the shape of Dagger's Android injection. activityInjector
 * maps each activity class to a factory whose injector is one of the inject methods here. Each of
 * those methods creates the activity's presenter or track provider and sets it through a static
 * helper. It then stores a fragment dispatcher on the activity, and the fragments that activity
 * hosts are injected from it later. Several fragment injectors read fields the activity was given,
 * so the activity must be injected before its fragments. A single LauncherNavigator is shared by
 * everything built here.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.infomir.stalkertv.AuthActivity;
import com.infomir.stalkertv.MainActivity;
import com.infomir.stalkertv.MoviesActivity;
import com.infomir.stalkertv.RadioActivity;
import com.infomir.stalkertv.TvActivity;
import com.infomir.stalkertv.app.App;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

/**
 * The app's injection, written by hand where Dagger would generate it: one injector per activity,
 * and for each LicenceBaseActivity a fragment dispatcher holding the fragments it hosts. Objects
 * are made by the app's factories and set with the static injectors, binders and accessors.
 */
public class AppComponent {

  private final App app;
  private final LauncherNavigator navigator = new LogLauncherNavigator();

  public AppComponent(App app) {
    this.app = app;
  }

  /**
   * Each call builds a fresh map and dispatcher; the dispatchers share nothing but this
   * component's app and navigator.
   */
  public DispatchingAndroidInjector<Activity> activityInjector() {
    Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = new HashMap<>();
    bind(map, MainActivity.class, this::injectMainActivity);
    bind(map, AuthActivity.class, this::injectAuthActivity);
    bind(map, TvActivity.class, this::injectTvActivity);
    bind(map, MoviesActivity.class, this::injectMoviesActivity);
    bind(map, RadioActivity.class, this::injectRadioActivity);
    // The empty second map means no string-keyed bindings, so an activity class missing here has
    // no factory and the dispatcher fails to inject it.
    return DispatchingAndroidInjector_Factory.newInstance(map, Collections.emptyMap());
  }

  /** Binds a type to a plain factory whose injector is the given one. */
  private static <T> void bind(Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map, Class<T> type,
      AndroidInjector<T> injector) {
    // Each provider call yields a factory that ignores the instance and returns the same injector,
    // which receives the object only when inject is called.
    map.put(type, () -> (AndroidInjector.Factory<T>) instance -> injector);
  }

  private BillingManager billingManager() {
    // Called anew for each presenter built here; the result is not cached.
    return BillingManagerFactory.getInstance().newManager();
  }

  private ActivationPresenter activationPresenter() {
    // Built fresh on each call, so EditAccountFragment and AddAccountFragment each get their own
    // presenter and billing manager.
    return ActivationPresenterFactory.create(app, billingManager(), navigator);
  }

  // Activities

  private void injectMainActivity(MainActivity activity) {
    Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = new HashMap<>();
    // The activity is passed as the Router, which the builder captures for the presenters it
    // creates.
    map.put(GuideFragment.class, () -> new GuideInjectorBuilder(activity));
    map.put(IntroFragment.class, () -> new IntroInjectorBuilder(activity));
    map.put(CreateAccountFragment.class, () -> new CreateAccountInjectorBuilder(activity));
    // A method reference creates a new builder each time the provider is asked.
    map.put(AddAccountFragment.class, AddAccountInjectorBuilder::new);
    map.put(LauncherPageFragment.class, LauncherPageInjectorBuilder::new);
    map.put(AutoCompleteListFragment.class, AutoCompleteListInjectorBuilder::new);
    // bind wraps a plain lambda, so no builder subclass is needed, and the presenter is created
    // when the fragment is injected.
    bind(map, EditAccountFragment.class,
        fragment -> EditAccountFragmentBinder.bindPresenter(fragment, activationPresenter()));
    ActivityFragmentInjector.setFragmentInjector(activity, fragmentInjector(map));
  }

  private void injectAuthActivity(AuthActivity activity) {
    // Made once per activity injection, with each dependency handed over as a supplier.
    AuthActivityInjector.setPresenter(activity, ServerLoginPresenterFactory.create(
        () -> app, () -> activity, () -> AuthRequests.getInstance(app), this::billingManager,
        () -> navigator));
    // The pages share the activity's presenter.
    Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = new HashMap<>();
    map.put(PortalAuthFragment.class, () -> new PortalAuthInjectorBuilder(activity));
    map.put(LoginAuthFragment.class, () -> new LoginAuthInjectorBuilder(activity));
    // activity.presenter is read when the fragment is injected, not when the map is built.
    bind(map, LicenceAuthFragment.class,
        fragment -> LicenceAuthFragmentInjector.setPresenter(fragment, activity.presenter));
    ActivityFragmentInjector.setFragmentInjector(activity, fragmentInjector(map));
  }

  private void injectTvActivity(TvActivity activity) {
    // Channels have no subtitle files: the subtitle page's provider stays empty.
    TrackProvider trackProvider = new TrackProviderImpl(activity);
    Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = new HashMap<>();
    bind(map, TrackSelectionFragment.class,
        fragment -> TrackSelectionFragmentInjector.injectTrackSource(fragment, trackProvider));
    ActivityFragmentInjector.setFragmentInjector(activity, fragmentInjector(map));
  }

  private void injectMoviesActivity(MoviesActivity activity) {
    // The fragment lambdas below read activity.trackProvider when each fragment is injected, so
    // the menu and the subtitle page use this same provider.
    MoviesActivityInjector.setTrackProvider(activity, new TrackProviderImpl(activity));
    // The menu hands the movie's tracks to the activity's provider, and the subtitle page lists them.
    Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = new HashMap<>();
    map.put(MoviesFragment.class, MoviesInjectorBuilder::new);
    bind(map, MovieMenuFragment.class,
        fragment -> MovieMenuAccessor.setTrackProvider(fragment, activity.trackProvider));
    bind(map, TrackSelectionFragment.class,
        fragment -> TrackSelectionFragmentInjector.injectTrackSource(fragment, activity.trackProvider));
    ActivityFragmentInjector.setFragmentInjector(activity, fragmentInjector(map));
  }

  private void injectRadioActivity(RadioActivity activity) {
    // None of the radio fragments is injected.
    ActivityFragmentInjector.setFragmentInjector(activity, fragmentInjector(new HashMap<>()));
  }

  private static DispatchingAndroidInjector<Fragment> fragmentInjector(
      Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map) {
    // A fragment whose class is not a key in the map cannot be injected by this dispatcher.
    return DispatchingAndroidInjector_Factory.newInstance(map, Collections.emptyMap());
  }

  // The injector builders of the fragment maps above. The fragment that a builder is seeded with
  // is the one its injector is given, so they keep nothing of the seed.

  private class GuideInjectorBuilder extends GuideInjectorHolder.GuideInjector.GuideInjectorBase {
    /**
     * The hosting MainActivity, held as a Router and passed to every presenter this builder's
     * injectors create.
     */
    private final Router router;

    GuideInjectorBuilder(Router router) {
      this.router = router;
    }

    @Override public void seedInstance(GuideFragment instance) {
    }

    @Override public GuideInjectorHolder.GuideInjector build() {
      // Each injected fragment gets a new GuidePresenterImpl, so a recreated fragment never reuses
      // an old presenter.
      return fragment -> GuideFragmentInjector.injectPresenter(fragment, new GuidePresenterImpl(app, router));
    }
  }

  private class IntroInjectorBuilder extends IntroInjectorHolder.IntroInjector.IntroInjectorBase {
    private final Router router;

    IntroInjectorBuilder(Router router) {
      this.router = router;
    }

    @Override public void seedInstance(IntroFragment instance) {
    }

    @Override public IntroInjectorHolder.IntroInjector build() {
      // IntroPresenterImpl takes only the router, not the app.
      return fragment -> IntroFragmentInjector.injectPresenter(fragment, new IntroPresenterImpl(router));
    }
  }

  private class CreateAccountInjectorBuilder extends CreateAccountInjectorHolder.CreateAccountInjector.CreateAccountInjectorBase {
    private final Router router;

    CreateAccountInjectorBuilder(Router router) {
      this.router = router;
    }

    @Override public void seedInstance(CreateAccountFragment instance) {
    }

    @Override public CreateAccountInjectorHolder.CreateAccountInjector build() {
      // A new presenter for every injected fragment, built from the app and the captured router.
      return fragment -> CreateAccountFragmentInjector.injectPresenter(fragment,
          new CreateAccountPresenterImpl(app, router));
    }
  }

  private class AddAccountInjectorBuilder extends AddAccountInjectorHolder.AddAccountInjector.AddAccountInjectorBase {
    @Override public void seedInstance(AddAccountFragment instance) {
    }

    @Override public AddAccountInjectorHolder.AddAccountInjector build() {
      // Each fragment gets a fresh activation presenter, the same kind EditAccountFragment is
      // given.
      return fragment -> PresenterBinder.bindPresenter(fragment, activationPresenter());
    }
  }

  private class LauncherPageInjectorBuilder extends LauncherPageInjectorHolder.LauncherPageInjector.LauncherPageInjectorBase {
    @Override public void seedInstance(LauncherPageFragment instance) {
    }

    @Override public LauncherPageInjectorHolder.LauncherPageInjector build() {
      // Every launcher page gets the component's single navigator.
      return fragment -> LauncherPageFragmentBinder.setNavigator(fragment, navigator);
    }
  }

  private class AutoCompleteListInjectorBuilder extends AutoCompleteListInjectorHolder.AutoCompleteListInjector.AutoCompleteListInjectorBase {
    @Override public void seedInstance(AutoCompleteListFragment instance) {
    }

    @Override public AutoCompleteListInjectorHolder.AutoCompleteListInjector build() {
      // The fragment has nothing to inject.
      return fragment -> { };
    }
  }

  private class MoviesInjectorBuilder extends MoviesInjectorHolder.MoviesInjector.MoviesInjectorBase {
    @Override public void seedInstance(MoviesFragment instance) {
    }

    @Override public MoviesInjectorHolder.MoviesInjector build() {
      // The movie list has nothing to inject.
      return fragment -> { };
    }
  }

  private class PortalAuthInjectorBuilder extends PortalAuthInjectorHolder.PortalAuthInjector.PortalAuthInjectorBase {
    /**
     * Kept so that the injector reads activity.presenter when a fragment is injected, not when the
     * builder is made.
     */
    private final AuthActivity activity;

    PortalAuthInjectorBuilder(AuthActivity activity) {
      this.activity = activity;
    }

    @Override public void seedInstance(PortalAuthFragment instance) {
    }

    @Override public PortalAuthInjectorHolder.PortalAuthInjector build() {
      // The portal page gets the activity's presenter as it stands at injection time.
      return fragment -> PortalAuthFragmentInjector.injectPresenter(fragment, activity.presenter);
    }
  }

  private class LoginAuthInjectorBuilder extends LoginAuthInjectorHolder.LoginAuthInjector.LoginAuthInjectorBase {
    private final AuthActivity activity;

    LoginAuthInjectorBuilder(AuthActivity activity) {
      this.activity = activity;
    }

    @Override public void seedInstance(LoginAuthFragment instance) {
    }

    @Override public LoginAuthInjectorHolder.LoginAuthInjector build() {
      // The login page gets the same presenter object as the portal and licence pages.
      return fragment -> LoginAuthFragmentInjector.injectPresenter(fragment, activity.presenter);
    }
  }
}
