/*
 * Shows a feed of Parse "Post" objects as cards and turns taps into reads and writes on the
 * current ParseUser and the tapped post. Each bind fills a card from the post's fields and sets
 * the like and dislike button styles from the user's "likes" and "dislikes" id lists. The like and
 * dislike taps change those lists and the post's counters together, then rebind every row. The
 * overflow button opens a share, delete or report menu. Each tap is reported through the
 * fragment's mCallback.userEvent before it acts.
 */
package com.quatadex.okhthayati.adaper.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quatadex.okhthayati.R;
import com.quatadex.okhthayati.activity.PostActivity;
import com.quatadex.okhthayati.fragment.PostFragment;
import com.quatadex.okhthayati.library.RelativeTimeTextView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row is a post, so adapter positions map one to one onto indexes in posts.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {
    // Declaring Variables
    private List<ParseObject> posts;
    /**
     * Gives the listeners access to mCallback, so that user events can be logged from inside this
     * adapter.
     */
    private PostFragment postFragment;

    /**
     * Keeps the caller's list itself, not a copy, so deletes made here also shrink the list the
     * fragment holds.
     */
    public PostAdapter(List<ParseObject> posts, PostFragment postFragment) {
        this.posts = posts;
        this.postFragment = postFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Attaches to parent only for layout params, because RecyclerView adds the row view
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_post_layout, parent, false); //Inflating the layout
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Captured by the card listener; the other listeners look the post up again through
        // posts.get(position).
        final ParseObject post = posts.get(position);
        holder.usernameTextView.setText(post.getString("name"));
        holder.postTexView.setText(post.getString("text"));
        holder.timeTextView.setReferenceTime(post.getCreatedAt().getTime());
        // Reads both counters straight from the cached post, so after an increment in a tap
        // handler the rebind shows the new totals without a fetch.
        holder.countTextView.setText("\uD83D\uDE20" + post.getNumber("dislikesCount") + " \uD83D\uDCA9" + post.getNumber("likesCount"));
        holder.commentCountTextView.setText("\uD83D\uDCAC" + post.getInt("commentCount"));

        // Labels are reset on every bind because a recycled holder may come from any row.
        holder.likeButton.setText("\uD83D\uDCA9 " + holder.likeButton.getContext().getString(R.string.okht_hayati));
        holder.dislikeButton.setText("\uD83D\uDE20 " + holder.dislikeButton.getContext().getString(R.string.bas_dala3));

        // Check if current user like or disliked this post
        if (ParseUser.getCurrentUser().get("likes") != null && ParseUser.getCurrentUser().getList("likes").contains(post.getObjectId())) {
            // The likes list is checked first, so if an id ended up in both lists the post shows
            // as liked.
            holder.likeButton.setBackgroundResource(R.drawable.radio_checked);
            holder.dislikeButton.setBackgroundResource(R.drawable.radio_unchecked);
            holder.likeButton.setTextColor(ContextCompat.getColor(holder.likeButton.getContext(), android.R.color.white));
            holder.dislikeButton.setTextColor(ContextCompat.getColor(holder.dislikeButton.getContext(), R.color.radio_button_selected_color));
        } else if (ParseUser.getCurrentUser().get("dislikes") != null && ParseUser.getCurrentUser().getList("dislikes").contains(post.getObjectId())) {
            // Disliked state, which mirrors the liked styling with the two buttons swapped.
            holder.dislikeButton.setBackgroundResource(R.drawable.radio_checked);
            holder.likeButton.setBackgroundResource(R.drawable.radio_unchecked);
            holder.likeButton.setTextColor(ContextCompat.getColor(holder.likeButton.getContext(), R.color.radio_button_selected_color));
            holder.dislikeButton.setTextColor(ContextCompat.getColor(holder.dislikeButton.getContext(), android.R.color.white));
        } else {
            // Neither list holds this post, which includes a user who has no lists yet, so both
            // buttons show unselected.
            holder.likeButton.setBackgroundResource(R.drawable.radio_unchecked);
            holder.dislikeButton.setBackgroundResource(R.drawable.radio_unchecked);
            holder.likeButton.setTextColor(ContextCompat.getColor(holder.likeButton.getContext(), R.color.radio_button_selected_color));
            holder.dislikeButton.setTextColor(ContextCompat.getColor(holder.dislikeButton.getContext(), R.color.radio_button_selected_color));
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postFragment.mCallback.userEvent(1);      // Log interact event
                // Open the post activity with the post data
                Intent intent = new Intent(v.getContext(), PostActivity.class);
                // The extras carry everything the detail screen needs to draw the post without
                // querying it again.
                intent.putExtra("objectId", post.getObjectId());
                intent.putExtra("time", post.getCreatedAt().getTime());
                intent.putExtra("name", post.getString("name"));
                intent.putExtra("text", post.getString("text"));
                // True only when the post's user has the current user's object id.
                intent.putExtra("isUser", isByCurrentUser(post));
                intent.putExtra("dislikesCount", post.getInt("dislikesCount"));
                intent.putExtra("likesCount", post.getInt("likesCount"));
                // Passes an explicit 0 when the post has no commentCount field yet, so the
                // receiving screen always gets an int.
                if (post.get("commentCount") != null) {
                    intent.putExtra("commentCount", post.getInt("commentCount"));
                } else {
                    intent.putExtra("commentCount", 0);
                }
                // Starts the activity from the clicked view's context, which is the hosting
                // activity.
                v.getContext().startActivity(intent);
            }
        });

        // Moves the user's vote to like. For example, with likesCount 3, dislikesCount 2 and the
        // id in "dislikes", one tap gives dislikesCount 1 and likesCount 4. A second tap matches
        // neither branch and changes no counter.
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postFragment.mCallback.userEvent(1);      // Log interact event
                // Create a like list if not created before
                if (ParseUser.getCurrentUser().get("likes") == null) {
                    // Creates the list before the contains check below, which calls
                    // getList("likes") and would otherwise get no list.
                    ParseUser.getCurrentUser().put("likes", new ArrayList<String>());
                }
                // List holding the objectId to remove
                List list = new ArrayList();
                // removeAll takes a collection, so the single id is wrapped in a list.
                list.add(posts.get(position).getObjectId());
                // If dislikes array contain objectId remove it and decrement dislikeCount
                if (ParseUser.getCurrentUser().get("dislikes") != null && ParseUser.getCurrentUser().getList("dislikes").contains(posts.get(position).getObjectId())) {
                    // The dislike is undone first, so a user never counts on both sides of the
                    // same post.
                    ParseUser.getCurrentUser().removeAll("dislikes", list);
                    posts.get(position).increment("dislikesCount", -1);
                }
                // Add objectId to likes and increment likeCount
                if (!ParseUser.getCurrentUser().getList("likes").contains(posts.get(position).getObjectId())) {
                    // addUnique and the contains guard together keep the id from being added, or
                    // counted, twice.
                    ParseUser.getCurrentUser().addUnique("likes", posts.get(position).getObjectId());
                    posts.get(position).increment("likesCount");
                }
                // The post is saved before the user object, and the local ParseObject already
                // holds the changed counter values.
                posts.get(position).saveInBackground();
                // Rebinds every row, which redraws this card's counts from the changed post and
                // its button styles from the changed user lists.
                notifyDataSetChanged();
                // Saving the user keeps the vote lists across sessions; the bind logic reads only
                // these lists to decide which button is selected.
                ParseUser.getCurrentUser().saveInBackground();
            }
        });

        // Mirror of the like handler with the two lists and counters swapped.
        holder.dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postFragment.mCallback.userEvent(1);      // Log interact event
                // Create a dislike list if not created before
                if (ParseUser.getCurrentUser().get("dislikes") == null) {
                    // Makes sure getList("dislikes") below returns a list the first time this user
                    // dislikes anything.
                    ParseUser.getCurrentUser().put("dislikes", new ArrayList<String>());
                }
                // List holding the objectId to remove
                List list = new ArrayList();
                list.add(posts.get(position).getObjectId());
                // If likes array contain objectId remove it and decrement likeCount
                if (ParseUser.getCurrentUser().get("likes") != null && ParseUser.getCurrentUser().getList("likes").contains(posts.get(position).getObjectId())) {
                    ParseUser.getCurrentUser().removeAll("likes", list);
                    posts.get(position).increment("likesCount", -1);
                }
                // Add objectId to dislikes and increment dislikeCount
                if (!ParseUser.getCurrentUser().getList("dislikes").contains(posts.get(position).getObjectId())) {
                    ParseUser.getCurrentUser().addUnique("dislikes", posts.get(position).getObjectId());
                    posts.get(position).increment("dislikesCount");
                }
                posts.get(position).saveInBackground();
                // Rebinds all rows so the counter text and both button styles match the new vote.
                notifyDataSetChanged();
                ParseUser.getCurrentUser().saveInBackground();
            }
        });

        // Builds the overflow menu at tap time, so ownership is checked against whoever is logged
        // in at that moment.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String[] options;
                // Index 0 is always share. Index 1 is delete for the author and report for
                // everyone else, and the handler below relies on this order.
                if (isByCurrentUser(posts.get(position))) {
                    options = new String[]{
                            v.getContext().getString(R.string.share),
                            v.getContext().getString(R.string.delete)
                    };
                } else {
                    options = new String[]{
                            v.getContext().getString(R.string.share),
                            v.getContext().getString(R.string.report)
                    };
                }
                // Wraps the option strings so AlertDialog can show them as a tappable list.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        v.getContext(),
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1,
                        options);

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(v.getContext().getString(R.string.more));
                // The which argument is the index into options, which is why it is compared with 0
                // and 1.
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            postFragment.mCallback.userEvent(1);      // Log interact event
                            // Sends only the post text as plain text, and the chooser lets the
                            // user pick the target app.
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, posts.get(position).getString("text"));
                            v.getContext().startActivity(Intent.createChooser(sharingIntent, null));
                        } else if (which == 1) {
                            // Checks ownership again to tell whether index 1 was delete or report,
                            // since both sit at the same index.
                            if (isByCurrentUser(posts.get(position))) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());

                                alert.setTitle(R.string.delete);
                                alert.setMessage(R.string.delete_message);

                                alert.setNegativeButton(R.string.cancel, null);
                                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        postFragment.mCallback.userEvent(5);     // Log delete post event
                                        // Mark the post as deleted
                                        posts.get(position).put("isDeleted", true);
                                        // The post is marked deleted rather than removed from the
                                        // server, and it is saved before posts.remove so that
                                        // get(position) still returns this post.
                                        posts.get(position).saveInBackground();
                                        // Remove post from the list
                                        posts.remove(position);
                                        // Animates only this row away, instead of redrawing the
                                        // whole list.
                                        notifyItemRemoved(position);
                                        // Rebind the following rows so their captured positions stay valid
                                        notifyItemRangeChanged(position, getItemCount() - position);
                                    }
                                });
                                alert.show();
                            } else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());

                                alert.setTitle(R.string.report);
                                alert.setMessage(R.string.report_message);

                                alert.setNegativeButton(R.string.cancel, null);
                                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        postFragment.mCallback.userEvent(1);      // Log interact event
                                        // A post that has never been reported gets flag 1. Later
                                        // reports use increment, which Parse applies as an atomic
                                        // counter on the server.
                                        if (posts.get(position).get("flag") == null) {
                                            posts.get(position).put("flag", 1);
                                        } else {
                                            posts.get(position).increment("flag");
                                        }
                                        // Reporting only changes the flag count and leaves the
                                        // post in the local list.
                                        posts.get(position).saveInBackground();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike CommentAdapter there is no header row, so the count is just the number of posts.
        return posts.size();
    }

    /**
     * Whether the post or comment's user has the current user's object id.
     */
    public static boolean isByCurrentUser(ParseObject object) {
        // Returns false for an object with no "user" pointer. Otherwise the check compares object
        // ids only, so the pointer does not need to be fetched.
        return object.getParseUser("user") != null && object.getParseUser("user").hasSameId(ParseUser.getCurrentUser());
    }

    /**
     * An instance of this class will be taken as argument in Adapter class and user set values to it
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Declaring Variables
        CardView cardView;
        /**
         * Views are looked up once when the holder is made and then reused for every post bound to
         * it.
         */
        TextView usernameTextView;
        RelativeTimeTextView timeTextView;
        TextView postTexView;
        TextView countTextView;
        TextView commentCountTextView;
        Button dislikeButton;
        Button likeButton;
        ImageButton moreButton;

        /**
         * Expects row_post_layout to contain every id looked up below.
         */
        public ViewHolder(View itemView) {     //This is the view Holder class for the Item view
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            usernameTextView = itemView.findViewById(R.id.usernameTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            postTexView = itemView.findViewById(R.id.postTexView);
            countTextView = itemView.findViewById(R.id.countTextView);
            commentCountTextView = itemView.findViewById(R.id.commentCountTextView);
            dislikeButton = itemView.findViewById(R.id.dislikeButton);
            likeButton = itemView.findViewById(R.id.likeButton);
            moreButton = itemView.findViewById(R.id.moreButton);
        }
    }
}
