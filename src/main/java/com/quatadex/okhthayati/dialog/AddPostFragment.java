/*
 * Shows a dialog with no title bar that collects an optional name and a required text, then
 * creates a Post object on the Parse backend. A click checks the text, shows a blocking progress
 * dialog, saves the new object, and then pins it locally under the label pinPost. Only after the
 * pin does it call the listener and close. The listener comes from setListener and is cleared in
 * onDetach. Each callback first checks isAdded, so it does nothing once the dialog has gone.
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

public class AddPostFragment extends DialogFragment {

    private PostListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested here, before the layout from onCreateView becomes the
        // window content, because Android refuses feature requests once content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_post, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button addButton = getView().findViewById(R.id.addButton);
        final TextInputLayout nameTextInputLayout = getView().findViewById(R.id.nameTextInputLayout);
        final TextInputLayout textTextInputLayout = getView().findViewById(R.id.textTextInputLayout);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of spaces counts as empty and
                // shows the error toast instead of saving.
                String text = textTextInputLayout.getEditText().getText().toString().trim();
                if (text.equals("")) {
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                } else {
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Neither back nor outside touches close the progress dialog, and it covers
                    // the button until a save or pin callback dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    String name = nameTextInputLayout.getEditText().getText().toString().trim();
                    // A name that is blank after trimming is replaced by the unknown string
                    // resource rather than being stored empty.
                    if (name.equals("")) {
                        name = getString(R.string.unknown);
                    }
                    final ParseObject post = new ParseObject("Post");
                    // Every counter starts at zero, so the list screens that sort on likesCount
                    // and dislikesCount find those fields on new posts.
                    post.put("dislikesCount", 0);
                    post.put("likesCount", 0);
                    post.put("commentCount", 0);
                    post.put("score", 0);
                    post.put("flag", 0);
                    post.put("user", ParseUser.getCurrentUser());
                    post.put("name", name);
                    // A fixed hashtag is appended directly to the trimmed text, with no space
                    // between them.
                    post.put("text", text + "#أخت_حياتي");
                    post.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                // Pinning under pinPost lets the list fragments see the new post,
                                // since they query only that pin. The pin result is not checked,
                                // so the listener runs even when pinning fails.
                                post.pinInBackground("pinPost", new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        // A rotation during the save detaches this dialog and
                                        // drops its listener; the restored one gets its own.
                                        if (isAdded()) {
                                            progressDialog.dismiss();
                                            mListener.onPostAdd();
                                            dismiss();
                                        }
                                    }
                                });
                            } else if (isAdded()) {
                                progressDialog.dismiss();
                                dismiss();
                                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This must be called before the save completes, because the pin callback calls the listener
     * without a null check.
     */
    public void setListener(PostListener mListener) {
        this.mListener = mListener;
    }

    public interface PostListener {
        void onPostAdd();
    }
}
