/*
 * A dialog for writing a comment on the post whose id is in objectId. The add button checks the
 * text, shows a progress dialog that cannot be cancelled, and saves a Comment with a pointer to
 * that post, the current user, the name and the text. If the save succeeds it passes the comment
 * to mListener, which pins and counts it. Both public fields must be set before the dialog is
 * shown.
 */
package com.quatadex.okhthayati.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.quatadex.okhthayati.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Dialog for writing a comment on the post objectId. It saves the comment to Parse and hands it to
 * the CommentListener, which pins and counts it.
 */
public class AddCommentFragment extends DialogFragment {

    /**
     * Used only as the id of the Post pointer; the post itself is never fetched.
     */
    public String objectId;
    /**
     * Called from the save callback before the isAdded check, so a comment saved while the screen
     * turns still reaches the listener.
     */
    public CommentListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Has to be requested before the dialog shows its content, which is why it is done here
        // and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps a stray tap outside the dialog from throwing away what has been typed.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_comment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView has already run.
        Button addButton = getView().findViewById(R.id.addButton);
        final TextInputLayout nameTextInputLayout = getView().findViewById(R.id.nameTextInputLayout);
        final TextInputLayout textTextInputLayout = getView().findViewById(R.id.textTextInputLayout);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns text made only of spaces into "", so it counts as empty.
                String text = textTextInputLayout.getEditText().getText().toString().trim();
                // Empty text saves nothing and leaves the dialog open; AppTest.openAndAddEmptyText
                // relies on this.
                if (text.equals("")) {
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                } else {
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCanceledOnTouchOutside(false);
                    // The dialog cannot be dismissed by hand while the save runs; only the
                    // callback closes it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    String name = nameTextInputLayout.getEditText().getText().toString().trim();
                    // A name left blank is stored as the R.string.unknown resource, both on the
                    // server and in the row.
                    if (name.equals("")) {
                        name = getString(R.string.unknown);
                    }
                    final ParseObject comment = new ParseObject("Comment");
                    // A pointer built from the id alone, so nothing is read from the server before
                    // the save.
                    comment.put("post", ParseObject.createWithoutData("Post", objectId));
                    // Relies on the automatic user that the Application enables, so this is never
                    // null.
                    comment.put("user", ParseUser.getCurrentUser());
                    comment.put("name", name);
                    comment.put("text", text);
                    comment.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                mListener.onCommentAdd(comment);
                            }
                            // A rotation during the save detaches this dialog along with its screen.
                            if (isAdded()) {
                                progressDialog.dismiss();
                                // A failed save shows the error toast and still closes the dialog;
                                // the comment is not kept.
                                if (e != null) {
                                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                                }
                                dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    public interface CommentListener {
        void onCommentAdd(ParseObject comment);
    }
}
