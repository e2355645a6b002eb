/*
 * Shows the locked album screen: a password pad over a list of hidden accounts, plus flows to set
 * a first password and to change it. onCreate reads the account and an integer mode from the
 * launching intent, binds the views, fills the list, then wires the pad. The mode field drives a
 * small state machine inside the pad's listener. Mode 1 checks the stored password to reveal the
 * list, modes 2→3→4 verify the old password and then take and confirm a new one, and any other
 * value (0 by default) sets a first password and locks the account. The password is kept as the
 * single line of password.txt: it is written on success and read back with readLine.
 */
package com.ixvolix.mediadownloader.unlockActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.MyView.EditView.PayPsdInputView;
import com.ixvolix.mediadownloader.common.util.ThemeUtils;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.model.InstaGramItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

public class UnlockActivity extends Activity {

    private TextView titleText;
    private TextView contentText;
    private TextView messageText;
    private RecyclerView recyclerView;
    private UnlockAdapter adapter;
    private RelativeLayout passwordLayout;
    private PayPsdInputView passwordInput;
    private ImageView lockIcon;
    private ImageView closeButton;
    private RelativeLayout inputPasswordLayout;
    private RelativeLayout inputSuccessLayout;
    private TextView successTitleText;
    private TextView successContentText;
    private ImageView changePasswordButton;
    private String account;
    /**
     * Current step of the password flow. It starts from the "password" intent extra (0 when
     * absent) and is moved on by onPasswordEntered and enterChangeMode.
     */
    private int mode;
    private String originalPassword = null;            // 首次設置密碼:第一次輸入的密碼
    private String confirmedPassword = null;           // 首次設置密碼:再次確認的密碼
    /**
     * New password taken in mode 3 and compared against newPassword in mode 4.
     */
    private String firstPassword;
    private String newPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated layout
        // resolves its attributes against it.
        ThemeUtils.applyTheme(this, MediaDownloaderApplication.themeIndex);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        // The extra named "password" carries the starting mode, not a password.
        mode = intent.getIntExtra("password", 0);

        // Order matters: bindViews fills every view field that initRecyclerView and
        // initPasswordView then read.
        bindViews();
        initRecyclerView();
        initPasswordView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void closeActivity() {
        this.finish();
    }

    /**
     * Finishes with no enter animation and the activity_close exit animation.
     */
    private void closeWithTransition(View view) {
        finish();
        overridePendingTransition(0, R.anim.activity_close);
    }

    /**
     * Runs only after a first password has been saved. It hides the account's downloads through
     * MediaUtils and raises the application-wide needsRefresh flag. A failure is printed and not
     * rethrown, so the success layout stays shown.
     */
    private void lockAccount() {
        try{
            MediaUtils.lockDownloads(this, account);
            MediaDownloaderApplication.needsRefresh = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更改密码彈窗
     */
    private void showPasswordDialog(Context context,int title,int negative,int positive) {
        //dialog参数设置
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage(title);
        // Cancelling leaves mode and views untouched.
        builder.setNegativeButton(negative, (dialogInterface, i) -> {
            //Do nothing
        });
        // Confirming switches the pad into the change-password flow through enterChangeMode.
        builder.setPositiveButton(positive, (dialogInterface, i) -> enterChangeMode(dialogInterface, i));

        AlertDialog dialog= builder.create();
        dialog.show();

        //更改弹窗提示語字體大小和顏色
        int messageTextSize = 16;
        int messageTextColor = Color.parseColor("#4E4E4E");
        // The message and button views are looked up after dialog.show(), because the dialog
        // builds its content when it is shown.
        TextView message = dialog.findViewById(android.R.id.message);
        message.setTextSize(messageTextSize);
        message.setTextColor(messageTextColor);

        //更改弹窗的兩個按鈕大小和顏色
        int negativeButtonTextSize = 16;
        int negativeButtonTextColor = Color.parseColor("#8C8C8C");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(negativeButtonTextSize);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(negativeButtonTextColor);

        int positiveButtonTextSize = 16;
        int positiveButtonTextColor = Color.parseColor("#FF4081");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(positiveButtonTextSize);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveButtonTextColor);

        //設置弹窗標題的字體大小和顏色
        int textSize = 16;
        int textColor = Color.parseColor("#000000");
        try {
            // The title view has no public accessor, so it is read from the private mAlert
            // controller's mTitleView field. This dialog sets only a message, so that field can be
            // null, which the check allows for. If a lookup fails, the exception is printed and
            // the title keeps its default style.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            if (mTitleView != null) {
                mTitleView.setTextSize(textSize);
                mTitleView.setTextColor(textColor);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图控件
     */
    private void initPasswordView() {
        // The change button starts hidden and is shown only in login mode (1).
        changePasswordButton.setVisibility(View.GONE);
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        // Focus goes to the pad so that typing reaches it at once.
        passwordInput.requestFocus();

        //模式1為登入驗證
        if (mode == 1) {
            messageText.setText(R.string.lock_login_password);
            lockIcon.setImageResource(R.mipmap.img_lock_icon_unlock);
            titleText.setText(R.string.lock_login_title);
            contentText.setVisibility(View.GONE);
            changePasswordButton.setVisibility(View.VISIBLE);
        }

        changePasswordButton.setOnClickListener(view -> {
            showChangePasswordDialog(view);
        });

        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setComparePasswordListener(new PayPsdInputView.ComparePasswordListener() {
            @Override
            public void onPasswordCompared(String tempPsw, String psw) {
                // Stores the re-entered password. When it differs from originalPassword, the
                // mismatch message is shown and the text and bottom line are painted red
                // (0xFFFF0000).
                confirmedPassword = psw;
                if (!originalPassword.equals(confirmedPassword)){
                    messageText.setText(R.string.lock_change_confirm_password_error);
                    messageText.setTextColor( 0xFFFF0000);
                    passwordInput.setBottomLinePaint(0xFFFF0000);
                }
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onPasswordEntered(String psw) {
                try {
                    //密码登錄验证的核心逻辑
                    if (mode == 1) {
                        // Mode 1 compares the entry with the first line of password.txt. On a
                        // match the whole password layout is hidden, which exposes the account
                        // list, and the keyboard is closed; otherwise the error is shown in red. A
                        // missing or empty file makes the entry do nothing.
                        File file = new File(MainActivity.filesDir,"password.txt");
                        if (file.exists() && file.length()>0){
                            String storedPassword;
                            BufferedReader reader;
                            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                            storedPassword = reader.readLine();
                            reader.close();
                            if (storedPassword.equals(psw)) {  // 密碼一致時，取消鎖定页面，進入相簿列表
                                passwordLayout.setVisibility(View.GONE);
                                ((InputMethodManager) passwordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);  // 隐藏鍵盤
                            } else {
                                messageText.setText(R.string.lock_login_password_error);
                                messageText.setTextColor(0xFFFF0000);
                                passwordInput.setBottomLinePaint(0xFFFF0000);
                            }

                        }

                    } else if (mode == 2) {  // 验证原始密碼，輸入正確，進入修改密碼模式
                        // Mode 2 checks the old password the same way. On a match it clears the
                        // pad, asks for the new password and moves to mode 3; on a mismatch the
                        // mode stays 2 so the user can retry.
                        File file = new File(MainActivity.filesDir,"password.txt");
                        if (file.exists() && file.length()>0){
                            String storedPassword;
                            BufferedReader reader;
                            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                            storedPassword = reader.readLine();
                            reader.close();
                            if (storedPassword.equals(psw)) {
                                passwordInput.clearInput();
                                messageText.setText(R.string.lock_change_new_password);
                                mode = 3;
                            } else {
                                messageText.setText(R.string.lock_change_old_password_error);
                                messageText.setTextColor(0xFFFF0000);
                                passwordInput.setBottomLinePaint(0xFFFF0000);
                            }
                        }

                    } else if (mode == 3) {   // 第一次輸入新密碼
                        // Mode 3 keeps the entry and moves to 4. For example, 1234 then 1234 saves
                        // 1234, while 1234 then 5678 shows a toast and drops back to mode 3, where
                        // a new first entry is needed.
                        firstPassword = psw;
                        messageText.setText(R.string.lock_change_new_confirm_password);
                        mode = 4;
                        passwordInput.clearInput();
                    } else if (mode == 4) {  // 第二次確認新密碼
                        newPassword = psw;
                        if (firstPassword.equals(newPassword)) {  // 兩次密碼一致時，保存密碼
                            // FileOutputStream without append replaces the old contents, so the
                            // file always holds only the latest password.
                            File file = new File(getFilesDir(),"password.txt");
                            FileOutputStream outStream = new FileOutputStream(file);
                            outStream.write(newPassword.getBytes());
                            outStream.close();
                            successTitleText.setText(R.string.lock_change_success);
                            successContentText.setVisibility(View.GONE);
                            inputPasswordLayout.setVisibility(View.GONE);
                            inputSuccessLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(UnlockActivity.this,R.string.lock_change_new_confirm_error, Toast.LENGTH_SHORT).show();
                            messageText.setText(R.string.lock_change_new_password);
                            passwordInput.clearInput();
                            mode = 3;
                        }
                    } else {  // 第一次輸入新密碼
                        // Every other mode is first-time setup. The entry is handed to the pad as
                        // the value to compare against and the pad is cleared. originalPassword is
                        // set only on the first entry, so later entries never replace it.
                        passwordInput.setComparePassword(psw);
                        passwordInput.clearInput();
                        if (originalPassword == null) {
                            messageText.setText(R.string.lock_change_confirm_password);
                            originalPassword = psw;
                        }
                    }
                }catch (Exception e){
                    // An I/O failure is printed and the mode stays where it was.
                    e.printStackTrace();
                }

            }

            @SuppressLint("WrongConstant")
            @Override
            public void onPasswordConfirmed(String psw) { // 密碼第一次設置, 確認新密碼
                // Called when a first password is confirmed. It writes the password to
                // password.txt, replacing any earlier content, shows the success layout, closes
                // the keyboard and then locks the account. A write failure skips every later step.
                try {
                    File file = new File(getFilesDir(),"password.txt");
                    FileOutputStream outStream = new FileOutputStream(file);
                    outStream.write(psw.getBytes());
                    outStream.close();
                    inputPasswordLayout.setVisibility(View.GONE);
                    inputSuccessLayout.setVisibility(View.VISIBLE);
                    ((InputMethodManager) passwordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);  // 隐藏鍵盤
                    lockAccount();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化列表控件, 載入帳號列表並显示于相簿頁面
     */
    private void initRecyclerView() {
        // Hidden accounts come from the shared DownloadFragment.historyDb.
        List<InstaGramItem> accounts = DownloadFragment.historyDb.listHiddenUserAccounts();
        adapter = new UnlockAdapter(this, accounts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is attached only when there is at least one account, so an empty list never
        // reaches the adapter's close calls.
        if (accounts.size() != 0) {
            recyclerView.setAdapter(adapter);
        }
        // The adapter calls this when its list becomes empty, for example after the last account
        // is unlocked, and the activity then finishes.
        adapter.setCloseListener(() -> {
            closeActivity();
        });
    }

    /**
     * Resets the error styling once the user starts a fresh entry. This field is initialised with
     * the object, before initPasswordView attaches it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Keeps the latest text so afterTextChanged can check its length.
            temp = charSequence;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void afterTextChanged(Editable editable) {
            int editStart = passwordInput.getSelectionStart();  // 当前光标的开始位置
            int editEnd = passwordInput.getSelectionEnd();  // 当前光标的结束位置
            // At three characters or fewer, the red styling is reset to white and the error
            // markers are stripped. For example, "Error! Passwords do not match" becomes
            // "Passwords do not match", and because that contains "match" it is replaced by the
            // lock_confirm_password text. The same applies to the "錯誤!" / "不匹配" wording.
            if (temp.length() <= 3) {  // 当输入的长度小于等于3时，把提示語和底線恢復白色樣式, 去除錯誤提示
                messageText.setTextColor(Color.WHITE);
                String str = messageText.getText().toString();
                if (str != null) {
                    str = str.replaceAll("Error!", "").trim();
                    str = str.replaceAll("錯誤!", "").trim();
                    if (str.contains("不匹配"))
                        str = getResources().getText(R.string.lock_confirm_password).toString();

                    if (str.contains("match"))
                        str = getResources().getText(R.string.lock_confirm_password).toString();
                }

                messageText.setText(str);
                passwordInput.setBottomLinePaint(0xFFFFFFFF);
            }
        }
    };

    /**
     * Looks up every view the rest of the class uses and hooks up the close and return buttons; it
     * must run before any other setup.
     */
    private void bindViews() {
        TextView titleTV = findViewById(R.id.title_locked_album);
        titleTV.setTypeface(MediaDownloaderApplication.typeface);

        passwordInput = (PayPsdInputView) findViewById(R.id.password);
        inputPasswordLayout = (RelativeLayout) findViewById(R.id.input_password);
        inputSuccessLayout = (RelativeLayout) findViewById(R.id.input_success);
        changePasswordButton = (ImageView) findViewById(R.id.change_password);

        recyclerView = (RecyclerView) findViewById(R.id.rcy);
        titleText = (TextView) findViewById(R.id.tv_password_title);
        contentText = (TextView) findViewById(R.id.tv_password_content);
        lockIcon = (ImageView) findViewById(R.id.iv_lock);
        successTitleText = (TextView) findViewById(R.id.tv_success_title);
        successContentText = (TextView) findViewById(R.id.tv_success_content);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);

        closeButton = findViewById(R.id.lock_close);
        closeButton.setOnClickListener(view -> {
            closeWithTransition(view);
        });

        MediaUtils.addPressFeedback(closeButton);

        MediaUtils.addPressFeedback(changePasswordButton);

        //設置返回按鈕
        MediaUtils.bindCloseOnClick(this,findViewById(R.id.history_btn_return));
        messageText = findViewById(R.id.tv);
    }

    /**
     * Runs when the change dialog is confirmed. It sets mode 2 so the next full entry is checked
     * against the stored password, and swaps the title, icon and message to the change texts. It
     * also resets any red styling to white, clears the pad and hides the change button so the
     * dialog cannot reopen mid-flow.
     */
    private void enterChangeMode(DialogInterface dialog, int which){
        try {
            mode = 2;
            messageText.setText(R.string.lock_change_old_password);
            lockIcon.setImageResource(R.mipmap.img_lock_icon_change);
            titleText.setText(R.string.lock_change_tile);
            contentText.setVisibility(View.GONE);
            messageText.setTextColor(Color.WHITE);
            passwordInput.setBottomLinePaint(Color.WHITE);
            passwordInput.clearInput();
            changePasswordButton.setVisibility(View.GONE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reuses the delete_no and delete_yes strings as the dialog's cancel and confirm labels.
     */
    private void showChangePasswordDialog(View view) {
        showPasswordDialog(this, R.string.locked_album_change_password, R.string.delete_no, R.string.delete_yes);
    }
}
