package com.quatadex.okhthayati.adaper.list;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quatadex.okhthayati.R;
import com.quatadex.okhthayati.fragment.PostActivityFragment;
import com.quatadex.okhthayati.library.RelativeTimeTextView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the post as a header row at position 0, followed by one row per comment; comment i sits at
 * adapter position i + 1. The post's fields and counts are kept here as plain values and changed
 * in place, so the header can be redrawn without fetching the post again.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Declaring Variables
    private List<ParseObject> comments;
    private String objectId;
    private String name;
    private String text;
    /**
     * Local copies of the post's counts. Taps and deletes change these together with the server
     * increments, and nothing rolls them back when a background save fails.
     */
    private int likesCount;
    private int dislikesCount;
    private int commentCount;
    private long time;
    private PostActivityFragment postActivityFragment;
    private static final int TYPE_HEADER = 0;  //Declaring Variable to Understand which View is being worked on
    //IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;

    public CommentAdapter(List<ParseObject> comments, String objectId, String name, String text,
                          long time, int likesCount, int dislikesCount, int commentCount,
                          PostActivityFragment postActivityFragment) {
        this.comments = comments;
        this.objectId = objectId;
        this.name = name;
        this.text = text;
        this.time = time;
        this.likesCount = likesCount;
        this.dislikesCount = dislikesCount;
        this.commentCount = commentCount;
        this.postActivityFragment = postActivityFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two below; getItemViewType only ever returns
        // those two.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {        //Similarly we Create a New View, in this create a new variable
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false); //HEADER VIEW

            //Creating a ViewHolder which holds the View for given view Type
            holder = new VHHeader(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment_layout, parent, false); //Inflating the layout

            //Creating a ViewHolder which holds the View for given view Type
            holder = new ViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Setting the data to header view
        if (holder instanceof VHHeader) {
            final VHHeader vholder = (VHHeader) holder;

            vholder.usernameTextView.setText(name);
            vholder.postTexView.setText(text);
            vholder.timeTextView.setReferenceTime(time);
            // Dislikes first, then likes. Both click handlers rebuild this text in the same
            // format, so all three must change together.
            vholder.countTextView.setText("\uD83D\uDE20" + dislikesCount + " \uD83D\uDCA9" + likesCount);
            vholder.likeButton.setText("\uD83D\uDCA9 " + vholder.dislikeButton.getContext().getString(R.string.okht_hayati));
            vholder.dislikeButton.setText("\uD83D\uDE20 " + vholder.dislikeButton.getContext().getString(R.string.bas_dala3));
            vholder.commentCountTextView.setText("\uD83D\uDCAC " + commentCount);

            // Check if current user like or disliked this post
            if (ParseUser.getCurrentUser().get("likes") != null && ParseUser.getCurrentUser().getList("likes").contains(objectId)) {
                vholder.likeButton.setBackgroundResource(R.drawable.radio_checked);
                vholder.dislikeButton.setBackgroundResource(R.drawable.radio_unchecked);
                vholder.likeButton.setTextColor(ContextCompat.getColor(vholder.likeButton.getContext(), android.R.color.white));
                vholder.dislikeButton.setTextColor(ContextCompat.getColor(vholder.dislikeButton.getContext(), R.color.radio_button_selected_color));
            } else if (ParseUser.getCurrentUser().get("dislikes") != null && ParseUser.getCurrentUser().getList("dislikes").contains(objectId)) {
                vholder.dislikeButton.setBackgroundResource(R.drawable.radio_checked);
                vholder.likeButton.setBackgroundResource(R.drawable.radio_unchecked);
                vholder.likeButton.setTextColor(ContextCompat.getColor(vholder.likeButton.getContext(), R.color.radio_button_selected_color));
                vholder.dislikeButton.setTextColor(ContextCompat.getColor(vholder.dislikeButton.getContext(), android.R.color.white));
            } else {
                vholder.likeButton.setBackgroundResource(R.drawable.radio_unchecked);
                vholder.dislikeButton.setBackgroundResource(R.drawable.radio_unchecked);
                vholder.likeButton.setTextColor(ContextCompat.getColor(vholder.likeButton.getContext(), R.color.radio_button_selected_color));
                vholder.dislikeButton.setTextColor(ContextCompat.getColor(vholder.dislikeButton.getContext(), R.color.radio_button_selected_color));
            }

            vholder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postActivityFragment.userEvent(1);      // Log interact event
                    // Change like buttons styles
                    vholder.likeButton.setBackgroundResource(R.drawable.radio_checked);
                    vholder.dislikeButton.setBackgroundResource(R.drawable.radio_unchecked);
                    vholder.likeButton.setTextColor(ContextCompat.getColor(v.getContext(), android.R.color.white));
                    vholder.dislikeButton.setTextColor(ContextCompat.getColor(v.getContext(), R.color.radio_button_selected_color));

                    // Reference the post parse object
                    ParseObject post = ParseObject.createWithoutData("Post", objectId);
                    // Create a like list if not created before
                    if (ParseUser.getCurrentUser().get("likes") == null) {
                        // Created first so getList("likes") below never returns null.
                        ParseUser.getCurrentUser().put("likes", new ArrayList<String>());
                    }
                    // List holding the objectId to remove
                    List list = new ArrayList();
                    // removeAll expects a collection, hence the one-element list.
                    list.add(objectId);
                    // If dislikes array contain objectId remove it and descrement dislikeCount
                    if (ParseUser.getCurrentUser().get("dislikes") != null && ParseUser.getCurrentUser().getList("dislikes").contains(objectId)) {
                        ParseUser.getCurrentUser().removeAll("dislikes", list);
                        post.increment("dislikesCount", -1);
                        dislikesCount--;
                    }
                    // Add objectId to likes and increment likeCount
                    if (!ParseUser.getCurrentUser().getList("likes").contains(objectId)) {
                        ParseUser.getCurrentUser().addUnique("likes", objectId);
                        post.increment("likesCount");
                        likesCount++;
                    }
                    // Both saves run in the background with no callback; the local count and
                    // button styles are already updated either way.
                    post.saveInBackground();
                    ParseUser.getCurrentUser().saveInBackground();
                    // Redraws only the count text, without rebinding the header.
                    vholder.countTextView.setText("\uD83D\uDE20" + dislikesCount + " \uD83D\uDCA9" + likesCount);
                }
            });

            // Same steps as the like handler, with the two lists and the two counts swapped.
            vholder.dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postActivityFragment.userEvent(1);      // Log interact event
                    // Change like buttons styles
                    vholder.dislikeButton.setBackgroundResource(R.drawable.radio_checked);
                    vholder.likeButton.setBackgroundResource(R.drawable.radio_unchecked);
                    vholder.likeButton.setTextColor(ContextCompat.getColor(v.getContext(), R.color.radio_button_selected_color));
                    vholder.dislikeButton.setTextColor(ContextCompat.getColor(v.getContext(), android.R.color.white));

                    // Reference the post parse object
                    ParseObject post = ParseObject.createWithoutData("Post", objectId);
                    // Create a dislike list if not created before
                    if (ParseUser.getCurrentUser().get("dislikes") == null) {
                        ParseUser.getCurrentUser().put("dislikes", new ArrayList<String>());
                    }
                    // List holding the objectId to remove
                    List list = new ArrayList();
                    list.add(objectId);
                    // If likes array contain objectId remove it and descrement likeCount
                    if (ParseUser.getCurrentUser().get("likes") != null && ParseUser.getCurrentUser().getList("likes").contains(objectId)) {
                        ParseUser.getCurrentUser().removeAll("likes", list);
                        post.increment("likesCount", -1);
                        likesCount--;
                    }
                    // Add objectId to dislikes and increment dislikeCount
                    if (!ParseUser.getCurrentUser().getList("dislikes").contains(objectId)) {
                        ParseUser.getCurrentUser().addUnique("dislikes", objectId);
                        post.increment("dislikesCount");
                        dislikesCount++;
                    }
                    post.saveInBackground();
                    ParseUser.getCurrentUser().saveInBackground();
                    vholder.countTextView.setText("\uD83D\uDE20" + dislikesCount + " \uD83D\uDCA9" + likesCount);
                }
            });

        } else if (holder instanceof ViewHolder) {
            final ViewHolder vholder = (ViewHolder) holder;

            // Shift by one because adapter position 0 is the header.
            final ParseObject comment = comments.get(position - 1);
            vholder.usernameTextView.setText(comment.getString("name"));
            vholder.postTexView.setText(comment.getString("text"));
            vholder.timeTextView.setReferenceTime(comment.getCreatedAt().getTime());

            // Compares object ids, so delete is offered only on the current user's own comments.
            if (PostAdapter.isByCurrentUser(comment)) {
                vholder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setTitle(R.string.delete);
                        builder.setMessage(R.string.delete_message);
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                postActivityFragment.userEvent(3);      // Log delete_comment event
                                // Create a post parse object and decrement commentCount
                                ParseObject post = ParseObject.createWithoutData("Post", objectId);
                                // Relative decrement on the server; the local commentCount is
                                // lowered separately below.
                                post.increment("commentCount", -1);
                                post.saveInBackground();

                                // The comment is only flagged as deleted, not destroyed.
                                comment.put("isDeleted", true);
                                comment.saveInBackground();

                                // Decrement comment count and notify changes
                                commentCount--;
                                // The header shows commentCount, so it is rebound after the
                                // decrement above.
                                notifyItemChanged(0);
                                // position was captured when this row was bound; the range rebind
                                // below keeps later rows' captured positions current. Example:
                                // with 3 comments, deleting position 2 removes comments[1];
                                // getItemCount() is then 3, so one row, at position 2, is rebound.
                                comments.remove(position - 1);
                                notifyItemRemoved(position);
                                // Rebind the following rows so their captured positions stay valid
                                notifyItemRangeChanged(position, getItemCount() - position);
                            }
                        });
                        builder.show();
                        return true;
                    }
                });
            } else {
                // Cleared so a recycled card does not keep a delete listener from a comment that
                // belonged to the current user.
                vholder.cardView.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Method to decide which item concerned with the position. If given item is a header it assign holder to
     * headerHolder and then we can perform position specific action
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {

        if (isPositionHeader(position))     //Check if th position of the item is header
            return TYPE_HEADER;

        return TYPE_ITEM;       // Item is not header check more
    }

    private boolean isPositionHeader(int position) {
        return position == 0;         // Return True if th position of the view being populated is 0
    }

    @Override
    public int getItemCount() {
        // Plus one for the header, which is shown even when there are no comments.
        return comments.size() + 1;
    }

    /**
     * Only changes the field; the header shows the new value once position 0 is rebound.
     */
    public void incrementCommentCount() {
        commentCount++;
    }

    /**
     * Holder for the post header; its like and dislike listeners are attached again on every bind.
     */
    public static class VHHeader extends RecyclerView.ViewHolder {
        // Declaring Variables
        RelativeTimeTextView timeTextView;
        TextView usernameTextView;
        TextView postTexView;
        TextView countTextView;
        TextView commentCountTextView;
        Button dislikeButton;
        Button likeButton;

        public VHHeader(View itemView) {   //This is the ViewHolder for the header
            super(itemView);
            // Find all the fields and set a value to it
            usernameTextView = itemView.findViewById(R.id.usernameTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            postTexView = itemView.findViewById(R.id.postTexView);
            countTextView = itemView.findViewById(R.id.countTextView);
            commentCountTextView = itemView.findViewById(R.id.commentCountTextView);
            dislikeButton = itemView.findViewById(R.id.dislikeButton);
            likeButton = itemView.findViewById(R.id.likeButton);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        RelativeTimeTextView timeTextView;
        TextView usernameTextView;
        TextView postTexView;

        public ViewHolder(View itemView) {     //This is the view Holder class for the Item view
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            usernameTextView = itemView.findViewById(R.id.usernameTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            postTexView = itemView.findViewById(R.id.postTexView);
        }
    }
}
