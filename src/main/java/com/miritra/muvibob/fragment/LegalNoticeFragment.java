/*
 * Shows the legal notice as HTML with tappable links, plus an underlined licenses label that opens
 * LicensesActivity when tapped.
 */
package com.miritra.muvibob.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritra.muvibob.R;
import com.miritra.muvibob.activity.LicensesActivity;

/**
 * Legal notice with a link to the licenses screen.
 */
public class LegalNoticeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_legal_notice, container, false);

        TextView textView = (TextView) view.findViewById(R.id.legal_notice_text);
        // The string is parsed as HTML, LinkMovementMethod makes its links respond to taps, and
        // the links take the app's primary color.
        textView.setText(Html.fromHtml(getString(R.string.legal_notice)));
        textView.setMovementMethod(new LinkMovementMethod());
        textView.setLinkTextColor(getResources().getColor(R.color.primary));

        TextView licenses = (TextView) view.findViewById(R.id.legal_notice_licenses);
        // The underline makes the label look like a link; tapping it starts the licenses screen
        // from the hosting activity.
        licenses.setText(Html.fromHtml("<u>" + getString(R.string.title_activity_licenses) + "</u>"));
        licenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent licenses = new Intent(getActivity(), LicensesActivity.class);
                getActivity().startActivity(licenses);
            }
        });
        return view;
    }
}
