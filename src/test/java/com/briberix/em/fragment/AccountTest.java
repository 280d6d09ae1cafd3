/*
 * Drives the account screens through Robolectric: registering with an SMS code, logging in,
 * resetting a password, switching pages from the header, and a few lower-level rules of the
 * register and login fragments. Each flow opens RegisterActivity on a chosen page, types into its
 * fields, clicks its buttons and idles the main looper until the screen reacts. The register,
 * login and reset flows each try a wrong code or password first, so the error toast and the
 * restored button are checked before the right attempt signs the user in. The controller field
 * holds the screen last opened, so the helpers can pause, stop, restart or recreate that same
 * instance.
 */
package com.briberix.em.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briberix.em.AppException;
import com.briberix.em.AppTestBase;
import com.briberix.em.R;
import com.briberix.em.activity.ForgottenActivity;
import com.briberix.em.activity.LoginActivity;
import com.briberix.em.activity.MainActivity;
import com.briberix.em.activity.RegisterActivity;
import com.briberix.em.api.Api;
import com.briberix.em.helper.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, reset password, page navigation, header screens. */
public class AccountTest extends AppTestBase {
    /**
     * Set by open and used by leaveForAMinuteAndComeBack and the recreate step, so it always
     * refers to the most recently opened screen; a second open in one test replaces it.
     */
    private ActivityController<RegisterActivity> controller;

    /**
     * Passes the page index as the initial_page extra; the tests use 0 for the register page and 1
     * for the login page.
     */
    private RegisterActivity open(int page) {
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("initial_page", page);
        // setup() runs create, start and resume, and the idle() after it lets queued main-thread
        // work finish before the caller reads views.
        controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** The user leaves the screen for a minute, so the captcha countdown ends while it is stopped, then comes back. */
    private void leaveForAMinuteAndComeBack(Activity activity) {
        // Pausing and stopping first means the 60 seconds of idle time pass while the screen is in
        // the background, which is the case the captcha button must recover from.
        controller.pause().stop();
        idleFor(60000);
        // Once resumed, the button must read the plain send label again and be clickable, so a new
        // request is allowed.
        controller.restart().resume();
        TextView captcha = view(activity, R.id.captcha);
        assertEquals(text(R.string.send_captcha), captcha.getText().toString());
        assertTrue(captcha.isEnabled());
    }

    private static TextView view(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Formats a string resource with arguments, as the countdown label does with its remaining
     * seconds.
     */
    private String text(int resId, Object... args) {
        return app.getString(resId, args);
    }

    private void assertOpenedMainAndSignedIn(Activity activity) {
        // Waits for the screen to finish, then checks that the main screen was started and that a
        // non-empty access token was stored and built into the saved web address.
        idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String token = AppPreferences.getAccessToken();
        assertFalse(token.isEmpty());
        assertEquals("http://app.example/site/applogin?accessToken=" + token, AppPreferences.getWebUrl());
    }

    /** Sends a captcha from the page on screen and waits for the countdown; gives the code the stand-in sent. */
    private String requestCaptcha(Activity activity, String mobile) {
        TextView captcha = view(activity, R.id.captcha);
        // The send button starts disabled and stays disabled for a ten-digit number made by
        // dropping the first character, so it only turns on once the full number is typed.
        assertFalse(captcha.isEnabled());
        type(activity, R.id.reg_tel_input, mobile.substring(1));
        assertFalse(captcha.isEnabled());
        type(activity, R.id.reg_tel_input, mobile);
        assertTrue(captcha.isEnabled());
        captcha.performClick();
        // While the request is in flight the button shows the sending label and is disabled, which
        // blocks a second request.
        assertEquals(text(R.string.sending_captcha), captcha.getText().toString());
        assertFalse(captcha.isEnabled());
        // Waits for the first countdown label of 60 seconds; one more simulated second must then
        // bring it to 59, so the countdown follows the main looper clock.
        idleUntil(() -> captcha.getText().toString().equals(text(R.string.send_captcha_wait, 60)));
        idleFor(1000);
        assertEquals(text(R.string.send_captcha_wait, 59), captcha.getText().toString());
        assertFalse(captcha.isEnabled());
        // Reads back the code the server issued for this number so the caller can type it.
        return server.lastCaptcha(mobile);
    }

    @Test
    public void registerWithTheSmsCode() {
        RegisterActivity activity = open(0);
        String mobile = newMobile();
        String code = requestCaptcha(activity, mobile);
        TextView register = view(activity, R.id.reg_btn);
        // Only the password is filled at first, which leaves the button off; appending a 9 to the
        // real code then enables it and makes the code wrong.
        type(activity, R.id.reg_pwd_input, "secret1");
        assertFalse(register.isEnabled());
        type(activity, R.id.reg_captcha_input, code + "9");
        assertTrue(register.isEnabled());

        // While registering the button shows the in-progress label and is disabled; once enabled
        // again the server's wrong-code error has been shown as a toast and the label is restored.
        register.performClick();
        assertEquals(text(R.string.reg), register.getText().toString());
        assertFalse(register.isEnabled());
        idleUntil(register::isEnabled);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.register), register.getText().toString());

        // The countdown started by the request must have ended cleanly even though it ran out
        // while the screen was stopped.
        leaveForAMinuteAndComeBack(activity);

        // The same code is still accepted after the failed attempt and the minute away.
        type(activity, R.id.reg_captcha_input, code);
        register.performClick();
        assertOpenedMainAndSignedIn(activity);
    }

    @Test
    public void logInWithMobileAndPassword() {
        // The account is created through signUp first, then logged out so the login page starts
        // signed out.
        String mobile = signUp(newMobile(), "secret1");
        AppPreferences.logout();
        RegisterActivity activity = open(1);
        TextView login = view(activity, R.id.btn_login);
        // The login button needs both the number and a password; one filled field is not enough.
        assertFalse(login.isEnabled());
        type(activity, R.id.et_login_tel, mobile);
        assertFalse(login.isEnabled());
        type(activity, R.id.et_login_password, "wrong");
        assertTrue(login.isEnabled());

        login.performClick();
        assertEquals(text(R.string.logging_in), login.getText().toString());
        assertFalse(login.isEnabled());
        idleUntil(login::isEnabled);
        // The wrong password yields the server's error toast, the normal label comes back and
        // nothing is stored as logged in.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.login), login.getText().toString());
        assertFalse(AppPreferences.isAlreadyLogin());

        type(activity, R.id.et_login_password, "secret1");
        login.performClick();
        assertOpenedMainAndSignedIn(activity);
    }

    @Test
    public void resetPasswordFromTheLoginPage() {
        String mobile = signUp(newMobile(), "oldpass");
        AppPreferences.logout();
        RegisterActivity activity = open(1);
        // The forget-password link swaps in the reset page, which shows tag C in the header, a
        // reset title and a new-password hint on the reused password field.
        activity.findViewById(R.id.tv_forget_pwd).performClick();
        idle();
        assertEquals("C", activity.findViewById(R.id.header_right).getTag());
        assertEquals(text(R.string.reset_password), view(activity, R.id.header_bar_text_title).getText().toString());
        assertEquals(text(R.string.new_pwd), ((EditText) activity.findViewById(R.id.reg_pwd_input)).getHint().toString());

        // The reset page has the same captcha and phone views as the register page, so the same
        // helper drives it.
        String code = requestCaptcha(activity, mobile);
        TextView submit = view(activity, R.id.reg_btn);
        assertEquals(text(R.string.reset_passwd), submit.getText().toString());
        type(activity, R.id.reg_pwd_input, "newpass");
        type(activity, R.id.reg_captcha_input, code + "9");
        submit.performClick();
        assertFalse(submit.isEnabled());
        idleUntil(submit::isEnabled);
        // After a failed reset the button keeps the reset label rather than an in-progress one.
        assertEquals(text(R.string.reset_passwd), submit.getText().toString());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        leaveForAMinuteAndComeBack(activity);

        type(activity, R.id.reg_captcha_input, code);
        submit.performClick();
        assertOpenedMainAndSignedIn(activity);
        // Confirms against the server directly: the old password now fails with an AppException
        // and the new one does not.
        assertTrue(call(callback -> Api.login(callback, mobile, "oldpass")) instanceof AppException);
        assertFalse(call(callback -> Api.login(callback, mobile, "newpass")) instanceof AppException);
    }

    /**
     * Checks one page state at once: the header's right-button tag, the title, the fragment class
     * in the content container and the number of back-stack entries. In these tests tag A goes
     * with the register page, B with login and C with reset.
     */
    private static void assertPage(RegisterActivity activity, String tag, int title, Class<?> page, int depth) {
        assertEquals(tag, activity.findViewById(R.id.header_right).getTag());
        assertEquals(activity.getString(title), view(activity, R.id.header_bar_text_title).getText().toString());
        assertEquals(page, activity.getFragmentManager().findFragmentById(R.id.fragment_content).getClass());
        assertEquals(depth, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void headerButtonsSwapPagesWithoutStackingThemTwice() {
        RegisterActivity activity = open(0);
        TextView right = view(activity, R.id.header_right);
        // Starting on the register page, the right header button pushes one entry to reach login
        // and pops it to return, rather than pushing a second entry each time.
        assertPage(activity, "A", R.string.register, RegisterFragment.class, 0);
        right.performClick();
        idle();
        assertPage(activity, "B", R.string.login, LoginFragment.class, 1);
        right.performClick();
        idle();
        assertPage(activity, "A", R.string.register, RegisterFragment.class, 0);
        right.performClick();
        idle();
        // From login the forget link pushes the reset page on top, giving a depth of 2.
        activity.findViewById(R.id.tv_forget_pwd).performClick();
        idle();
        assertPage(activity, "C", R.string.reset_password, ResetPwdFragment.class, 2);
        // A rotation recreates the screen with the same pages and header.
        activity = controller.recreate().get();
        idle();
        assertPage(activity, "C", R.string.reset_password, ResetPwdFragment.class, 2);
        // After recreation only one view sits in the content container, so the restored fragment
        // is not added a second time.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_content)).getChildCount());
        // Back and the header back arrow each pop one page; back on the root register page
        // finishes the screen.
        activity.onBackPressed();
        idle();
        assertPage(activity, "B", R.string.login, LoginFragment.class, 1);
        activity.findViewById(R.id.header_bar_image_back).performClick();
        idle();
        assertPage(activity, "A", R.string.register, RegisterFragment.class, 0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        RegisterActivity login = open(1);
        right = view(login, R.id.header_right);
        // Opened on the login page the roles swap: login is the root with depth 0 and register is
        // the pushed page.
        assertPage(login, "B", R.string.login, LoginFragment.class, 0);
        right.performClick();
        idle();
        assertPage(login, "A", R.string.register, RegisterFragment.class, 1);
        right.performClick();
        idle();
        assertPage(login, "B", R.string.login, LoginFragment.class, 0);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        idle();
        // From the reset page the right button returns straight to the root login page with an
        // empty back stack.
        right.performClick();
        idle();
        assertPage(login, "B", R.string.login, LoginFragment.class, 0);
    }

    @Test
    public void headerScreensShowTheirTitleAndCloseOnBack() {
        // Both header-only screens show their own title, and the header back arrow finishes each
        // of them.
        for (Class<? extends Activity> type : java.util.List.of(LoginActivity.class, ForgottenActivity.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            int title = type == LoginActivity.class ? R.string.login : R.string.forget_password;
            assertEquals(text(title), view(activity, R.id.header_bar_text_title).getText().toString());
            activity.findViewById(R.id.header_bar_image_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void busyRequestsKeepButtonsOffAndCountdownShowsWholeSeconds() {
        RegisterActivity activity = open(0);
        RegisterFragment register = (RegisterFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_content);
        // The busy flag is set directly before valid input is typed, so the buttons stay off only
        // because of that flag.
        register.isSubmitting = true;
        type(activity, R.id.reg_tel_input, newMobile());
        type(activity, R.id.reg_captcha_input, "1234");
        type(activity, R.id.reg_pwd_input, "secret1");
        assertFalse(view(activity, R.id.captcha).isEnabled());
        assertFalse(view(activity, R.id.reg_btn).isEnabled());
        register.isSubmitting = false;
        // onInputTextChanged is called by hand after clearing the flag, because no text change
        // follows to re-check the buttons.
        register.onInputTextChanged();
        assertTrue(view(activity, R.id.reg_btn).isEnabled());
        // The label for milliseconds left: 59990 shows 60, 985 shows 1 and 984 shows 0, so the
        // label turns from 1 to 0 between 985 and 984 rather than at the half second.
        register.onTick(59990);
        assertEquals(text(R.string.send_captcha_wait, 60), view(activity, R.id.captcha).getText().toString());
        register.onTick(985);
        assertEquals(text(R.string.send_captcha_wait, 1), view(activity, R.id.captcha).getText().toString());
        register.onTick(984);
        assertEquals(text(R.string.send_captcha_wait, 0), view(activity, R.id.captcha).getText().toString());

        RegisterActivity loginPage = open(1);
        LoginFragment login = (LoginFragment) loginPage.getFragmentManager().findFragmentById(R.id.fragment_content);
        // The login fragment's loggingIn flag likewise keeps its button off with both fields
        // filled.
        login.loggingIn = true;
        type(loginPage, R.id.et_login_tel, newMobile());
        type(loginPage, R.id.et_login_password, "secret1");
        assertFalse(view(loginPage, R.id.btn_login).isEnabled());
    }

    @Test
    public void noNetworkFailsBeforeAnyRequest() {
        // With the default network marked inactive in the shadow connectivity manager, the login
        // call returns an AppException with the no-network code and the app's no-network message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        AppException error = (AppException) call(callback -> Api.login(callback, newMobile(), "secret1"));
        assertEquals(AppException.CODE_NO_NETWORK, error.getCode());
        assertEquals(text(R.string.error_no_network), error.getMsg());
    }
}
