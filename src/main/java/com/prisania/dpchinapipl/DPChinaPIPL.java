/*
 * Shows the privacy consent popups before the game starts. launch fetches the policy data, picks a
 * popup from the stored acceptance state, and either opens it or goes straight to
 * DPUnityPlayerActivity. openDialog builds a fresh Dialog for each popup, turns the marked parts
 * of its message into links, and calls Flow so the two buttons of that layout get listeners. Those
 * listeners chain to another popup, to acceptLegalAgreements plus the player activity, or to
 * closing the task. Links open in a WebView placed inside the current dialog and torn down when
 * that dialog is dismissed, and the dialog, text, button and WebView fields hold the state of the
 * most recently opened popup.
 */
package com.prisania.dpchinapipl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisania.DPTestModeHelper;
import com.prisania.DPUnityPlayerActivity;
import com.prisania.dpchinapipl.api.DPChinaPIPLRequester;
import com.prisania.dpchinapipl.api.DPWebRequestResult;
import com.prisania.dpchinapipl.data.DPChinaPIPLData;
import com.prisania.dpchinapipl.data.DPChinaPIPLDataManager;

public class DPChinaPIPL implements IDPChinaPIPL {

    /**
     * Fetches the policy data; the manager below keeps it along with the cached acceptance flag
     * and version that launch compares.
     */
    private final DPChinaPIPLRequester requester = new DPChinaPIPLRequester();
    private final DPChinaPIPLDataManager chinaPIPLDataManager = new DPChinaPIPLDataManager();

    /**
     * Looked up again from each new dialog's layout in openDialog, before Flow attaches listeners
     * to them.
     */
    Button btnDecline;
    Button btnAccept;
    String TAG = "DPChinaPIPL";
    /**
     * Hex colour parsed by Color.parseColor in every link span's updateDrawState.
     */
    String urlTextColor = "#4091D8";
    private Activity activity;
    private Dialog dialog;
    private TextView textView;
    private LinearLayout webViewParent;
    /**
     * Created lazily by openWebpage, then destroyed and set to null when the dialog is dismissed;
     * the key listener and openWebpage treat a non-null visible view as an open page.
     */
    private WebView webView;

    @Override
    public void launch(Activity activity) {
        // Kept for the callback and for every later dialog, string lookup and intent, which all
        // use this activity.
        this.activity = activity;

        requester.fetchPrivacyPolicyData(activity, result -> {
                    // With fresh data there are three outcomes: never accepted gives the
                    // first-time popup, accepted at an older version gives the update popup, and
                    // otherwise the game starts at once.
                    if (result instanceof DPWebRequestResult.Success) {
                        this.chinaPIPLDataManager
                                .updatePIPLData((DPChinaPIPLData) ((DPWebRequestResult.Success) result).data);

                        if (!this.chinaPIPLDataManager.checkIfUserAcceptLegalAgreements(this.activity.getApplicationContext())) {
                            openDialog(R.layout.china_pipl_privacy_popup);
                        } else if (!this.chinaPIPLDataManager.checkIfAgreedLegalAgreementsIsLatestVersion(this.activity.getApplicationContext())) {
                            openDialog(R.layout.china_pipl_privacyupdate_popup);
                        } else {
                            initializeDPUnityPlayerActivity();
                        }
                    } else {
                        // When the fetch did not succeed, only the acceptance flag is checked, so
                        // a stored older version does not bring up the update popup.
                        if (!this.chinaPIPLDataManager.checkIfUserAcceptLegalAgreements(this.activity.getApplicationContext())) {
                            openDialog(R.layout.china_pipl_privacy_popup);
                        } else {
                            initializeDPUnityPlayerActivity();
                        }
                    }
                }
        );

        // The staging label is set right after the fetch call is made, whatever its result; any
        // tier other than Staging clears it.
        if ("Staging".equals(DPTestModeHelper.GetTestModeTierType(activity)))
        {
            TextView tv = activity.findViewById(R.id.txtStaging);
            tv.setText("STAGING");
        } else
        {
            TextView tv = activity.findViewById(R.id.txtStaging);
            tv.setText("");
        }
    }

    /**
     * Maps each of the five popup layouts to its message string; any other id yields the literal
     * Wrong Layout, which holds none of the link markers, so openDialog adds no spans.
     */
    private String getPopupRawMessage(int layoutID) {
        return layoutID == R.layout.china_pipl_privacy_popup
                ? activity.getString(R.string.txtMsg_PrivacyPopup)
                : layoutID == R.layout.china_pipl_privacydecline_popup
                ? activity.getString(R.string.txtMsg_PrivacyDeclinePopup)
                : layoutID == R.layout.china_pipl_privacyupdate_popup
                ? activity.getString(R.string.txtMsg_PrivacyUpdatePopup)
                : layoutID == R.layout.china_pipl_childprotection_popup
                ? activity.getString(R.string.txtMsg_ChildProtectionPopup)
                : layoutID == R.layout.china_pipl_childprotectiondecline_popup
                ? activity.getString(R.string.txtMsg_ChildProtectionDeclinePopup)
                : "Wrong Layout";
    }

    public void openDialog(int layoutID) {
        dialog = new Dialog(activity);
        // D-pad keys are forwarded to the open page as JavaScript calls, but only on key down and
        // only while the WebView is visible. Returning true for BACK consumes it in every case, so
        // back never cancels the popup; with a page showing, it just hides the WebView, which
        // openWebpage later reuses.
        dialog.setOnKeyListener((dlg, keyCode, event) -> {
            if (webView != null && webView.getVisibility() == View.VISIBLE) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            webView.loadUrl("javascript:AppNotify('tv_left=true')");
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            webView.loadUrl("javascript:AppNotify('tv_right=true')");
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            webView.loadUrl("javascript:AppNotify('tv_on=true')");
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            webView.loadUrl("javascript:AppNotify('tv_down=true')");
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            webView.loadUrl("javascript:AppNotify('tv_ok=true')");
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            webView.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutID);

        // A transparent window background leaves only the layout's own drawn area visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not dismiss the popup, and back is consumed above, so only the
        // buttons close it.
        dialog.setCanceledOnTouchOutside(false);

        // ensure WebView disappears properly when dialog dismiss
        dialog.setOnDismissListener(dlg -> {
            // Destroying and nulling the view makes the next openWebpage build a new one inside
            // the next dialog rather than reuse a view attached to a dismissed one.
            if (webViewParent != null && webView != null) {
                webViewParent.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        });

        textView = dialog.findViewById(R.id.txtPopupMsg);

        String rawMessage = getPopupRawMessage(layoutID);
        // The marker pairs pP…Pp, tT…Tt and cC…Cc bound the privacy, terms and child protection
        // links. Each two-letter marker becomes two spaces, so the indexes found here stay valid
        // in msg. For See pPlinkPp. the privacy span runs from 4 to 10, covering the two blanks
        // and the word link. Only the first occurrence of each marker is used.
        int fromClickableStart1 = rawMessage.indexOf("pP");
        int fromClickableEnd1 = rawMessage.indexOf("Pp");
        int fromClickableStart2 = rawMessage.indexOf("tT");
        int fromClickableEnd2 = rawMessage.indexOf("Tt");
        int fromClickableStart3 = rawMessage.indexOf("cC");
        int fromClickableEnd3 = rawMessage.indexOf("Cc");
        String msg = rawMessage.replaceAll("pP|Pp|tT|Tt|cC|Cc", "  ");

        // LinkMovementMethod is what routes taps on the text to the ClickableSpan onClick methods.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast below relies on.
        textView.setText(msg, TextView.BufferType.SPANNABLE);

        Spannable s1 = (Spannable) textView.getText();

        // Each of the three spans opens its own URL and is drawn without underline in
        // urlTextColor.
        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebpage(chinaPIPLDataManager.GetPrivacyPolicyURL(activity));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor(urlTextColor));
            }
        };

        // A span is set only when both markers of its pair are present; otherwise the blanks stay
        // as plain text.
        if (rawMessage.contains("pP") && rawMessage.contains("Pp")) {
            s1.setSpan(privacyPolicyClick, fromClickableStart1, fromClickableEnd1,
                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ClickableSpan tosClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebpage(DPChinaPIPLDataManager.GetUrlTermsOfService());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor(urlTextColor));
            }
        };

        if (rawMessage.contains("tT") && rawMessage.contains("Tt")) {
            s1.setSpan(tosClick, fromClickableStart2, fromClickableEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ClickableSpan childProtectionClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebpage(chinaPIPLDataManager.GetUrlPrivacyChildProtection(activity));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor(urlTextColor));
            }
        };

        if (rawMessage.contains("cC") && rawMessage.contains("Cc")) {
            s1.setSpan(childProtectionClick, fromClickableStart3, fromClickableEnd3,
                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        btnDecline = dialog.findViewById(R.id.btnDecline);
        btnAccept = dialog.findViewById(R.id.btnAccept);

        // Flow must run after the buttons are looked up, since the step methods call
        // setOnClickListener on these fields.
        Flow(layoutID);

        dialog.show();
    }

    protected void openWebpage(String urlString) {
        // A page already showing is not replaced; a hidden WebView falls through and loads the new
        // URL.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            // Already open
            return;
        }

        if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
            urlString = "http://" + urlString;
        }

        Log.d(TAG, "openWebpage: " + urlString);

        // On first use within a dialog, the WebView is built with the application context and
        // added at full size to that dialog's webViewParent.
        if (webView == null) {
            webViewParent = dialog.findViewById(R.id.webViewParent);
            webView = new WebView(activity.getApplicationContext());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                  LinearLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            webViewParent.addView(webView);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webView.setDefaultFocusHighlightEnabled(false);
            }

            webView.getSettings().setJavaScriptEnabled(true);

            // Loading the URL in the same view and returning true keeps followed links inside the
            // popup instead of handing them to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url); //Loading to webView
                    return true; //Indicating that loading has been handled
                }
            });
        }

        webView.loadUrl(urlString);
        webView.setVisibility(View.VISIBLE);
        webView.requestFocus();
    }

    /**
     * Calls every step in turn, and each step checks the layout id itself, so only the one
     * matching this popup attaches listeners; a layout matching none leaves the buttons without
     * handlers.
     */
    private void Flow(int layoutID) {
        privacyPolicyPopupFlowStep(layoutID);
        privacyPolicyPopupDeclineFlowStep(layoutID);
        privacyPolicyPopupUpdateFlowStep(layoutID);

        childProtectionFlowStep(layoutID);
        childProtectionDeclineFlowStep(layoutID);
    }

    /**
     * Stores both the acceptance flag and the agreed version, the two values launch checks on the
     * next start.
     */
    private void acceptLegalAgreements() {
        chinaPIPLDataManager.cacheAgreedLegalAgreements(activity.getApplicationContext());
        chinaPIPLDataManager.cacheAgreedLegalAgreementsVersion(activity.getApplicationContext());
    }

    /**
     * First-time popup: decline leads to the decline popup, while accept records acceptance and
     * starts the game.
     */
    private void privacyPolicyPopupFlowStep(int layoutID) {
        if (layoutID == R.layout.china_pipl_privacy_popup) {
            btnDecline.setOnClickListener(view -> {
                dialog.dismiss();
                openDialog(R.layout.china_pipl_privacydecline_popup);
            });

            btnAccept.setOnClickListener(view -> {
                dialog.dismiss();
                tryOpenChildProtectionPopup();
            });
        }
    }

    /**
     * Shown after a decline: declining again closes the task, while accepting continues as in the
     * first popup.
     */
    private void privacyPolicyPopupDeclineFlowStep(int layoutID) {
        if (layoutID == R.layout.china_pipl_privacydecline_popup) {
            btnDecline.setOnClickListener(view -> {
                dialog.dismiss();
                activity.finishAndRemoveTask();
            });

            btnAccept.setOnClickListener(view -> {
                dialog.dismiss();
                tryOpenChildProtectionPopup();
            });
        }
    }

    /**
     * Accept records acceptance and starts the game; decline leads to the child protection decline
     * popup.
     */
    private void childProtectionFlowStep(int layoutID) {
        if (layoutID == R.layout.china_pipl_childprotection_popup) {
            btnDecline.setOnClickListener(view -> {
                dialog.dismiss();
                openDialog(R.layout.china_pipl_childprotectiondecline_popup);
            });

            btnAccept.setOnClickListener(view -> {
                dialog.dismiss();
                acceptLegalAgreements();
                initializeDPUnityPlayerActivity();
            });
        }
    }

    /**
     * Decline here closes the task; accept records acceptance and starts the game.
     */
    private void childProtectionDeclineFlowStep(int layoutID) {
        if (layoutID == R.layout.china_pipl_childprotectiondecline_popup) {
            btnDecline.setOnClickListener(view -> {
                dialog.dismiss();
                activity.finishAndRemoveTask();
            });

            btnAccept.setOnClickListener(view -> {
                dialog.dismiss();
                acceptLegalAgreements();
                initializeDPUnityPlayerActivity();
            });
        }
    }

    /**
     * The update popup mirrors the first-time popup: decline leads to the decline popup, and
     * accept stores the latest version.
     */
    private void privacyPolicyPopupUpdateFlowStep(int layoutID) {
        if (layoutID == R.layout.china_pipl_privacyupdate_popup) {
            btnDecline.setOnClickListener(view -> {
                dialog.dismiss();
                openDialog(R.layout.china_pipl_privacydecline_popup);
            });

            btnAccept.setOnClickListener(view -> {
                dialog.dismiss();
                tryOpenChildProtectionPopup();
            });
        }
    }

    /**
     * Records acceptance and starts the player activity directly; no popup is opened here.
     */
    private void tryOpenChildProtectionPopup() {
        acceptLegalAgreements();

        initializeDPUnityPlayerActivity();
    }

    /**
     * overridePendingTransition(0, 0) removes the switch animation, and finish drops this activity
     * so back does not return to the consent screen.
     */
    private void initializeDPUnityPlayerActivity() {
        Intent intent = new Intent(activity, DPUnityPlayerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish(); // Call once you redirect to another activity
    }
}
