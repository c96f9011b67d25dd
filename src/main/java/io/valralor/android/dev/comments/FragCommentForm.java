/*
 * Comment form fragment with subject and text fields that hands user input to its host activity
 * through OnDataPass, and asks the host through the same interface whether the form is a reply and
 * what subject to prefill.
 */
package io.valralor.android.dev.comments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import io.valralor.android.mwDev.R;

public class FragCommentForm extends Fragment {
    private static final String TAG = "FragCommentForm";
    private OnDataPass dataPasser;
    private EditText editComment;
    private EditText editSubject;

    //Interface
    public interface OnDataPass {
        void onClickSendComment(String subject, String comment);

        long onGetParentID();

        String onGetParentTitle();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.comment_form,
                container,
                false);

        this.editSubject = rootView.findViewById(R.id.edit_subject);
        this.editComment = rootView.findViewById(R.id.edit_comment);
        Button buttonSend = rootView.findViewById(R.id.button_send);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement OnDataPass; any other activity causes a ClassCastException here.
        dataPasser = (OnDataPass) activity;
    }

    /**
     * Prefills the subject from the host; when answering a comment (parent ID not -1) the subject
     * is locked to the "Re: " title, while a new comment leaves it editable.
     */
    public void scrollToForm() {
        String subject = dataPasser.onGetParentTitle();

        this.editSubject.setText(subject);

        if (dataPasser.onGetParentID() == -1) {
            this.editSubject.setEnabled(true);
        } else {
            this.editSubject.setEnabled(false);
        }
    }

    private void sendComment() {
        // Raw field text is passed on; the empty checks happen in the host.
        dataPasser.onClickSendComment(this.editSubject.getText().toString(), this.editComment.getText().toString());
    }

    public void clearCommentText() {
        this.editSubject.setText("");
        this.editComment.setText("");
    }
}
