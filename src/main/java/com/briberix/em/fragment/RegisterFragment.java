/*
 * Drives a sign-up form: the user enters a phone number, asks for a verification code, then
 * submits phone, code, password and an invite value. Text changes and taps pass through a few
 * update methods that enable or disable the code button and the submit button from the current
 * input. One isSubmitting flag spans both network requests and freezes those updates until a
 * callback clears it. The resend countdown is read from AppContext, and the fragment follows it
 * through onStart, onStop, onTick and onFinish.
 */
package com.briberix.em.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.briberix.em.AppContext;
import com.briberix.em.AppException;
import com.briberix.em.CountDownListener;
import com.briberix.em.R;
import com.briberix.em.activity.MainActivity;
import com.briberix.em.api.Api;
import com.briberix.em.api.ApiCallback;
import com.briberix.em.util.ValidationUtil;

public class RegisterFragment extends Fragment implements View.OnClickListener, CountDownListener {

  /**
   * Null until onCreateView binds the layout; initViews runs later, from onActivityCreated.
   */
  @Bind(R.id.reg_tel_input) EditText mTelEditText;
  @Bind(R.id.reg_captcha_input) EditText mCaptchaEditText;
  @Bind(R.id.reg_pwd_input) EditText mPwdEditText;
  @Bind(R.id.reg_invite_input) EditText mInviteEditText;
  @Bind(R.id.captcha) TextView mCaptchaTextView;
  @Bind(R.id.reg_btn) TextView mRegTextView;

  /**
   * Set before either request is sent and cleared first in each callback, so the update calls made
   * in those callbacks are not skipped.
   */
  boolean isSubmitting;

  public static RegisterFragment newInstance() {
    return new RegisterFragment();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_register, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initViews();
  }

  /**
   * Both buttons start disabled and are enabled by the text and countdown callbacks once the input
   * qualifies.
   */
  private void initViews() {
    mCaptchaTextView.setEnabled(false);
    mCaptchaTextView.setOnClickListener(this);

    mRegTextView.setEnabled(false);
    mRegTextView.setOnClickListener(this);
  }

  @OnTextChanged({R.id.reg_captcha_input, R.id.reg_pwd_input})
  public void onInputTextChanged() {
    updateRegisterButton();
  }

  private void updateRegisterButton() {
    // Avoid to update button if under requesting
    if (isSubmitting)
      return;
    // Disabled first, so any failed check leaves it off: a valid phone and code with an empty
    // password keeps it disabled. The invite field is not checked.
    mRegTextView.setEnabled(false);
    if (ValidationUtil.isMobile(mTelEditText.getText().toString())
        && !TextUtils.isEmpty(mCaptchaEditText.getText())
        && !TextUtils.isEmpty(mPwdEditText.getText().toString()))
      mRegTextView.setEnabled(true);
  }

  @OnTextChanged(R.id.reg_tel_input)
  public void onTelTextChanged() {
    // Avoid to update button if under requesting
    if (isSubmitting)
      return;
    updateCaptchaButton();
    updateRegisterButton();
  }

  private void updateCaptchaButton() {
    // While a countdown runs, the button and its countdown text are left as they are; onFinish
    // runs this check again afterwards.
    if (AppContext.getInstance().isCountDownTimerRunning())
      return;
    mCaptchaTextView.setEnabled(ValidationUtil.isMobile(mTelEditText.getText().toString()));
  }

  private void showCaptchaSending() {
    // Submitting is held off too, as the one isSubmitting flag covers both requests.
    mRegTextView.setEnabled(false);
    mCaptchaTextView.setEnabled(false);
    mCaptchaTextView.setText(R.string.sending_captcha);
  }

  final void restoreCaptchaButton() {
    mCaptchaTextView.setText(R.string.send_captcha);
    updateCaptchaButton();
    updateRegisterButton();
  }

  private void requestCaptcha() {
    isSubmitting = true;
    showCaptchaSending();

    String phone = mTelEditText.getText().toString();
    // On success the code button stays disabled with the sending text until ticks replace it. On
    // failure it is restored, but only if the fragment is still attached to an activity.
    Api.getSignUpVerifyCode(new ApiCallback() {
      @Override
      public void onSuccess(Object data) {
        isSubmitting = false;
        AppContext.getInstance().startCountDownTimer();
        updateRegisterButton();
      }

      @Override
      public void onFail(AppException exception) {
        isSubmitting = false;
        if (getActivity() != null)
          restoreCaptchaButton();
      }
    }, phone);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Ticks arrive only between start and stop. A countdown that ended while stopped missed its
    // finish, so a restart runs it here.
    AppContext.getInstance().registerCountDownTimerListener(this);
    // onFinish calls onTelTextChanged, which returns early while a request is in flight, so in
    // that case only the label is reset.
    if (!AppContext.getInstance().isCountDownTimerRunning())
      onFinish();
  }

  @Override
  public void onStop() {
    super.onStop();
    AppContext.getInstance().unregisterCountDownTimerListener();
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Integer division of the long gives whole seconds: 59990 ms shows (15 + 59990) / 1000 = 60,
    // and 4980 ms shows 4.
    mCaptchaTextView.setText(getString(R.string.send_captcha_wait, (15 + millisUntilFinished) / 1000));
  }

  @Override
  public void onFinish() {
    mCaptchaTextView.setText(R.string.send_captcha);
    onTelTextChanged();
  }

  @Override
  public void onClick(View view) {
    // Clicks from any other view fall through with no effect.
    switch (view.getId()) {
      case R.id.captcha:
        requestCaptcha();
        break;
      case R.id.reg_btn:
        submitRegistration();
        break;
    }
  }

  private void showRegistering() {
    mCaptchaTextView.setEnabled(false);
    mRegTextView.setEnabled(false);
    mRegTextView.setText(R.string.reg);
  }

  final void restoreRegisterButton() {
    updateCaptchaButton();
    mRegTextView.setText(R.string.register);
    updateRegisterButton();
  }

  private void submitRegistration() {
    isSubmitting = true;
    showRegistering();

    String phone = mTelEditText.getText().toString();
    String captcha = mCaptchaEditText.getText().toString();
    String password = mPwdEditText.getText().toString();
    String invite = mInviteEditText.getText().toString();
    // Arguments go in the order phone, password, captcha, invite, which differs from the order
    // they are read above; keep this order when editing the call.
    Api.register(new ApiCallback() {
      @Override
      public void onSuccess(Object data) {
        isSubmitting = false;
        if (getActivity() != null) {
          // If the fragment was detached before the reply, nothing is opened or finished.
          MainActivity.start(getActivity());
          getActivity().finish();
        }
      }

      @Override
      public void onFail(AppException exception) {
        isSubmitting = false;
        if (getActivity() != null)
          restoreRegisterButton();
      }
    }, phone, password, captcha, invite);
  }
}
