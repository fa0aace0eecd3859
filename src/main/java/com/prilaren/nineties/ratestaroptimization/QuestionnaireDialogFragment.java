/*
 * Shows a questionnaire dialog built from a JSON asset: onCreateView binds the views, loadConfig
 * parses the asset into config, and setupList feeds config.items to a QuestionnaireInfoRvAdapter
 * in a vertical list, so binding must come before both and loading before the list. Cancel just
 * dismisses; submit logs an analytics event, assembles the answers and free-text feedback into
 * text, opens the thanks dialog and dismisses this one.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.app.DialogFragment;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.MyApplication;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.ryzenrise.mage.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class QuestionnaireDialogFragment extends DialogFragment {

    @BindView(R.id.et_other_feedback) EditText etOtherFeedback;
    @BindView(R.id.rv) RecyclerView rv;
    /**
     * Starts empty so a missing or unreadable asset still gives an empty list; readers check for
     * null because a parse result replaces this value.
     */
    private QuestionnaireConfig config = new QuestionnaireConfig();
    private QuestionnaireInfoRvAdapter infoAdapter;
    private Unbinder unbinder;

    /**
     * Adds prefix before every line and a newline after it, so "a\nb" with "\t" becomes
     * "\ta\n\tb\n"; empty text gives "" and a trailing newline adds no extra line.
     */
    public static String prefixLines(String text, String prefix) {
        StringBuilder sb = new StringBuilder();
        Scanner sc = new Scanner(text);
        while (sc.hasNextLine()) {
            String line = sc.nextLine();
            sb.append(prefix + line);
            sb.append("\n");
        }
        return sb.toString();
    }

    private void loadConfig() {

        AssetManager assets = MyApplication.appContext.getAssets();
        // The asset path is configs/ plus a file name from a string resource; try-with-resources
        // closes the stream on success and on failure.
        try (InputStream stream = assets.open("configs/" + getString(R.string.questionnaire_config_filename))) {
            String json = FileUtils.readString(stream);
            config = JsonUtils.fromJson(json, QuestionnaireConfig.class);
        } catch (Exception e) {
            Log.e("QuestionnaireDialogFrag", "initDatas: ", e);
        }
    }

    private void setupList() {
        infoAdapter = new QuestionnaireInfoRvAdapter();
        if (config != null) {
            infoAdapter.setItems(config.items);
        }
        rv.setAdapter(infoAdapter);
        rv.setLayoutManager(new LinearLayoutManager(MyApplication.appContext, RecyclerView.VERTICAL, false));
    }

    private void buildFeedbackText() {
        String text = "";
        if (config != null) {
            text += config.toText();
        }
        text += "其他反馈：\n";
        // Each typed line is indented by a tab beneath the header line.
        String otherFeedback = prefixLines(etOtherFeedback.getText().toString(), "\t");
        text += otherFeedback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        View view = inflater.inflate(R.layout.dialog_frag_questionnaire, container, false);
        unbinder = ButterKnife.bind(this, view);

        loadConfig();
        setupList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick({R.id.tv_cancel, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.tv_submit:
                AnalyticsTracker.logEvent("rate_submit_PSQ");
                buildFeedbackText();
                // The thanks dialog is shown before this one dismisses; dismissAllowingStateLoss
                // does not throw if state was already saved.
                new ThanksFeedbackDialogFragment().show(getFragmentManager(), "ThanksFeedbackDialogFragment");
                dismissAllowingStateLoss();
                break;
        }
    }

    public static class QuestionnaireConfig {
        public List<TextGroup> items = new ArrayList<>();

        /**
         * Joins each group's text, skipping null or empty results, so a null or empty item list
         * gives "".
         */
        String toText() {
            if (items == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (TextGroup group : items) {
                String groupText = group.toText();
                if (!TextUtils.isEmpty(groupText)) {
                    sb.append(groupText);
                }
            }
            return sb.toString();
        }
    }
}
