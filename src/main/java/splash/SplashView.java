/*
 * View contract for the splash screen, tied to a SplashPresenter.
 */
package splash;

import app.mvp.PresentableView;

public interface SplashView extends PresentableView<SplashPresenter> {
}
