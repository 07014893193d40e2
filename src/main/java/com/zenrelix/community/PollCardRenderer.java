/*
 * Renders a poll inside a feed thread card and handles voting on it, for polls of two to four
 * options. adjustLayout is the entry point: it sizes the top frame from the option count and how
 * many options carry an image, then hands off to bindTwoOptions, bindThreeOptions or
 * bindFourOptions, which fill titles and images and call bindPollViews to tag each option card and
 * restore any saved vote. A tap on a card goes through clickListener to handleVote, which compares
 * the tapped option with the vote saved in AppPrefs and then casts, switches or withdraws it.
 * updateVotes changes the in-memory counts and the saved vote, toggleOption1 to toggleOption4 show
 * or hide the chosen-option markers after a delay, and animateBars grows the result bars and
 * counts up the percentage labels from getPercent. The saved vote is the one piece of state shared
 * across binds, keyed by the first option's postId, with 0 meaning no vote.
 */
package com.zenrelix.community;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import app.feed.AppPrefs;
import app.period.ui.ErrorReporter;
import app.news.ColorIds;
import app.news.StringIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.common.ItemData;

public class PollCardRenderer implements OnSelectListener
{
    /**
     * Used both as the length of every animation and as the delay passed to the toggles and to
     * animateBars when a vote is cast, so with 600 ms the bars start growing about when the
     * rubber-band bounce, also 600 ms long, ends.
     */
    private static int animDuration = 600;
    /**
     * Used only for resource lookups: display metrics in dpToPx and poll colors in adjustLayout
     * and animateBars.
     */
    Context context;
    /**
     * Queue for the delayed runnables posted by the four toggleOption methods; animateBars posts
     * on the card view instead, so the two are not ordered against each other.
     */
    private WeakHandler animHandler = new WeakHandler(this);
    /**
     * Fragment that receives vote tracking and item refreshes from updateVotes, and supplies the
     * activity for Glide and the listener for image taps.
     */
    private CommunityFragment host;

    public PollCardRenderer(Context ctx, CommunityFragment fragment)
    {
        context = ctx;
        host = fragment;
    }

    /**
     * Converts density-independent pixels to device pixels, truncating toward zero; at a density
     * of 2.625, 90 dp becomes 236.25 and is returned as 236.
     */
    private int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    @Override
    public void onSelected(int group, int posClicked, int posMax)
    {

    }

    /**
     * Applies one change to one option's vote count; choice is 1-based, so choice 3 touches
     * pollOptions.get(2). The host is told first, with 1 for a vote and 0 for a withdrawal, then
     * the count changes, then the saved vote is written. A switch in handleVote calls this twice,
     * decrease first, because the decrease saves 0 and the increase then saves the new option; the
     * other order would leave 0 saved.
     */
    private void updateVotes(ItemData data, int choice, boolean increase)
    {
        try
        {
            if (increase)
            {
                // The option's id goes to the host along with the whole item so the action can be
                // tracked against the right option.
                host.trackItemAction(data, data.pollOptions.get(choice - 1).id, 1);
                data.pollOptions.get(choice - 1).votes++;
                // The key is the postId of the first option, so the whole poll has one saved slot
                // that holds the 1-based index of the chosen option.
                AppPrefs.getInstance().setVotedPollOption(data.pollOptions.get(0).postId, choice);
            }
            else
            {
                host.trackItemAction(data, data.pollOptions.get(choice - 1).id, 0);
                data.pollOptions.get(choice - 1).votes--;
                // Saving 0 clears the vote, which both handleVote and bindPollViews read as not
                // voted.
                AppPrefs.getInstance().setVotedPollOption(data.pollOptions.get(0).postId, 0);
            }
            // Runs after either branch so the host holds the changed counts.
            host.updateCurrentItem(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Bounces the tapped card for the length of animDuration with an accelerating curve. A poll of
     * two options takes the first block and one of three or more the second; both play the same
     * effect, and a poll with fewer than two options gets no bounce.
     */
    public void playRubberBand(View element, ItemData data)
    {
        if (data.pollOptions.size() == 2)
        {
            YoYo.with(Techniques.RubberBand)
                .duration(animDuration)
                .interpolate(new AccelerateInterpolator())
                .playOn(element);
        }

        if (data.pollOptions.size() >= 3)
        {
            YoYo.with(Techniques.RubberBand)
                .duration(animDuration)
                .interpolate(new AccelerateInterpolator())
                .playOn(element);
        }
    }

    // The last option takes the remainder so the shown shares add up to 100.
    public int getPercent(ItemData data, int choice)
    {
        // Works from the live vote counts, so it must be called after updateVotes for a new vote
        // to show. Any exception, for example a poll with fewer than two options failing at
        // get(1), is printed and yields 0.
        try
        {
            // Total votes: always the first two options, plus the third for three options, plus
            // the third and fourth for four; any other option count sums only the first two.
            int j = data.pollOptions.get(0).votes + data.pollOptions.get(1).votes;
            if (data.pollOptions.size() == 3)
            {
                j = j + data.pollOptions.get(2).votes;
            }
            else
            {
                if (data.pollOptions.size() == 4)
                {
                    j = j + data.pollOptions.get(2).votes;
                    j = j + data.pollOptions.get(3).votes;
                }
            }
            // These divisions run before the zero check below; float division by zero yields NaN
            // or Infinity instead of throwing, and the check returns before those values are used.
            float f1 = (data.pollOptions.get(0).votes / (float) j * 100);
            float f2 = (data.pollOptions.get(1).votes / (float) j * 100);
            // Stays 0 for two options; only the four-option case reads it.
            float f3 = 0;
            if (data.pollOptions.size() >= 3)
            {
                f3 = (data.pollOptions.get(2).votes / (float) j * 100);
            }
            // With no votes at all every option shows 0, including the remainder options.
            if (j == 0)
            {
                return 0;
            }
            // Each share is truncated to an int; choices outside 1 to the option count, or option
            // counts outside 2 to 4, fall through to the final return 0.
            if (data.pollOptions.size() == 2)
            {
                if (choice == 1)
                {
                    return (int) f1;
                }
                else if (choice == 2)
                {
                    // With votes 2 and 1 the total is 3, f1 is 66.67 and the first option shows
                    // 66, so the second shows 100 - 66 = 34.
                    return 100 - (int) f1;
                }
            }
            else if (data.pollOptions.size() == 3)
            {
                if (choice == 1)
                {
                    return (int) f1;
                }
                else if (choice == 2)
                {
                    return (int) f2;
                }
                else if (choice == 3)
                {
                    // With votes 1, 1 and 1 each float share is 33.33, so options 1 and 2 show 33
                    // and option 3 shows 100 - 33 - 33 = 34.
                    return 100 - (int) f1 - (int) f2;
                }
            }
            else if (data.pollOptions.size() == 4)
            {
                if (choice == 1)
                {
                    return (int) f1;
                }
                else if (choice == 2)
                {
                    return (int) f2;
                }
                else if (choice == 3)
                {
                    return (int) f3;
                }
                else if (choice == 4)
                {
                    // With votes 2, 1, 1 and 0 the total is 4, the first three show 50, 25 and 25,
                    // and the fourth gets 100 - 100 = 0.
                    return 100 - (int) f1 - (int) f2 - (int) f3;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Prepares the option cards for taps and, when a vote is already saved, redraws the result
     * state. Cards first go back to the accent color with badge, image and percentage hidden, then
     * each gets the tags clickListener reads. A restored vote uses a delay of 1 instead of
     * animDuration, so results show almost at once on rebinding and no bounce is played.
     */
    public void bindPollViews(final ThreadViewHolder holder, final ItemData data)
    {
        try
        {
            // Read once; 0 means no vote, 1 to 4 the chosen option.
            int votedValue = AppPrefs.getInstance().getVotedPollOption(data.pollOptions.get(0).postId);
            holder.middleLeftBadge.setVisibility(View.GONE);
            holder.middleLeftSubtitle.setVisibility(View.GONE);
            // Resets any pollBackground color animateBars may have left from an earlier bind of
            // this card.
            holder.middleLeftCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());

            holder.bottomImage.setVisibility(View.GONE);
            holder.bottomSubtitle.setVisibility(View.GONE);
            holder.bottomCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());

            // Four tags per card: the holder, the option's data, the whole item and the 1-based
            // option index. clickListener reads all four back by the same keys, so they must be
            // changed together.
            holder.middleLeftCard.setTag(StringIds.pollHolder, holder);
            holder.middleLeftCard.setTag(StringIds.pollOptionData, data.pollOptions.get(0));
            holder.middleLeftCard.setTag(StringIds.pollItem, data);
            holder.middleLeftCard.setTag(StringIds.pollOptionIndex, 1);
            holder.middleLeftCard.setOnClickListener(clickListener);
            holder.bottomCard.setTag(StringIds.pollHolder, holder);
            holder.bottomCard.setTag(StringIds.pollOptionData, data.pollOptions.get(1));
            holder.bottomCard.setTag(StringIds.pollItem, data);
            holder.bottomCard.setTag(StringIds.pollOptionIndex, 2);

            holder.bottomCard.setOnClickListener(clickListener);

            // Computed once here from the current counts and written directly into the labels that
            // the vote case does not animate.
            int firstPercent = getPercent(data, 1);
            int secondPercent = getPercent(data, 2);
            // For a saved first option the second label is set directly; animateBars fills in the
            // first label and all bars.
            if (votedValue == 1)
            {
                toggleOption1(holder, true, 1, data);
                holder.bottomSubtitle.setVisibility(View.VISIBLE);
                holder.bottomSubtitle.setText(secondPercent + "%");
                // A delay of 1 runs the bar animation nearly at once, whereas handleVote passes
                // animDuration.
                animateBars(data, holder, 1);
            }
            else if (votedValue == 2)
            {
                // Mirror of the case above: the first label is set directly and the second is
                // counted up by animateBars.
                toggleOption2(holder, true, 1, data);
                holder.middleLeftSubtitle.setVisibility(View.VISIBLE);
                holder.middleLeftSubtitle.setText(firstPercent + "%");
                animateBars(data, holder, 1);
            }
            // Third and fourth cards are only wired when the poll has them; a saved vote of 3 or 4
            // on a two-option poll therefore restores nothing.
            if (data.pollOptions.size() >= 3)
            {
                int thirdPercent = getPercent(data, 3);
                holder.bottomRightImage.setVisibility(View.GONE);
                holder.bottomRightSubtitle.setVisibility(View.GONE);
                holder.bottomRightCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
                holder.bottomRightCard.setTag(StringIds.pollHolder, holder);
                holder.bottomRightCard.setTag(StringIds.pollOptionData, data.pollOptions.get(1));
                holder.bottomRightCard.setTag(StringIds.pollItem, data);
                // Index 3 is what clickListener passes on to handleVote for this card.
                holder.bottomRightCard.setTag(StringIds.pollOptionIndex, 3);
                holder.bottomRightCard.setOnClickListener(clickListener);
                // The fourth card is wired only for exactly four options.
                if (data.pollOptions.size() == 4)
                {
                    holder.extraSideImage.setVisibility(View.GONE);
                    holder.extraSideSubtitle.setVisibility(View.GONE);
                    holder.extraSideCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
                    holder.extraSideCard.setTag(StringIds.pollHolder, holder);
                    holder.extraSideCard.setTag(StringIds.pollOptionData, data.pollOptions.get(1));
                    holder.extraSideCard.setTag(StringIds.pollItem, data);
                    holder.extraSideCard.setTag(StringIds.pollOptionIndex, 4);
                    holder.extraSideCard.setOnClickListener(clickListener);
                }
                // For a saved third option the first three labels get fixed text; the third
                // label's visibility is set by toggleOption3 when its runnable runs.
                if (votedValue == 3)
                {
                    toggleOption3(holder, true, 1, data);
                    holder.middleLeftSubtitle.setVisibility(View.VISIBLE);
                    holder.middleLeftSubtitle.setText(firstPercent + "%");
                    holder.bottomSubtitle.setVisibility(View.VISIBLE);
                    holder.bottomSubtitle.setText(secondPercent + "%");
                    holder.bottomRightSubtitle.setText(thirdPercent + "%");
                    animateBars(data, holder, 1);
                }
                // For a saved fourth option all four labels are filled and made visible here
                // before animateBars counts them up again.
                if (votedValue == 4)
                {
                    int fourthPercent = getPercent(data, 4);
                    toggleOption4(holder, true, 1, data);
                    holder.middleLeftSubtitle.setVisibility(View.VISIBLE);
                    holder.middleLeftSubtitle.setText(firstPercent + "%");
                    holder.bottomSubtitle.setVisibility(View.VISIBLE);
                    holder.bottomSubtitle.setText(secondPercent + "%");
                    holder.bottomRightSubtitle.setVisibility(View.VISIBLE);
                    holder.bottomRightSubtitle.setText(thirdPercent + "%");
                    holder.extraSideSubtitle.setVisibility(View.VISIBLE);
                    holder.extraSideSubtitle.setText(fourthPercent + "%");
                    animateBars(data, holder, 1);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Shared by every option card; everything it needs comes from the view tags bindPollViews set,
     * so one listener instance serves all cards and all polls.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                ThreadViewHolder holder = (ThreadViewHolder) view.getTag(StringIds.pollHolder);
                PollData pollData = (PollData) view.getTag(StringIds.pollOptionData);
                ItemData itemData = (ItemData) view.getTag(StringIds.pollItem);
                // The index tag is unboxed to an int; a card without this tag would fail here with
                // a NullPointerException, which the catch below reports.
                int optionIndex = (int) view.getTag(StringIds.pollOptionIndex);
                // bubbleUp is passed as true; handleVote decides cast, switch or withdraw from the
                // saved vote, not from this call.
                handleVote(holder, itemData, true, optionIndex, pollData);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }
    };

    /**
     * Counts options whose imageUrl is non-null and non-empty; a null option list gives 0. For
     * options with urls null, empty and one real url the result is 1. adjustLayout and the bind
     * methods choose their layout from this count.
     */
    public int countImageOptions(ItemData data)
    {
        int imageCount = 0;
        if (data.pollOptions != null)
        {

            for (int j = 0; j < data.pollOptions.size(); j++)
            {
                if (data.pollOptions.get(j).imageUrl != null && data.pollOptions.get(j).imageUrl.length() > 0)
                {
                    imageCount++;
                }
            }
        }
        return imageCount;
    }

    /**
     * Acts on the pair of saved vote and tapped option. From 0 it casts a vote; tapping the saved
     * option withdraws it; tapping another option switches, decreasing the old count before
     * increasing the new. Each cast or switch marks the tapped option, clears the others with a
     * delay of animDuration, bounces the tapped card and animates bars; a withdrawal clears
     * everything at once with delay 0.
     */
    public void handleVote(final ThreadViewHolder holder, final ItemData data, boolean bubbleUp, int option, PollData choice)
    {
        // Read once before any updateVotes call changes it, so each branch is chosen from the vote
        // as it was before this tap.
        int votedValue = AppPrefs.getInstance().getVotedPollOption(data.pollOptions.get(0).postId);
        // First vote on option 1: only its badge is shown, and the other options are toggled off
        // according to how many exist.
        if (votedValue == 0 && option == 1)
        {
            updateVotes(data, option, true);
            toggleOption1(holder, true, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            if (data.pollOptions.size() == 3)
            {
                toggleOption3(holder, false, animDuration, data);
            }
            // Four options toggle off both the third and fourth markers.
            if (data.pollOptions.size() == 4)
            {
                toggleOption3(holder, false, animDuration, data);
                toggleOption4(holder, false, animDuration, data);
            }
            playRubberBand(holder.middleLeftCard, data);
            animateBars(data, holder, animDuration);
        }
        else if (votedValue == 0 && option == 2)
        {
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, true, animDuration, data);
            if (data.pollOptions.size() == 3)
            {
                toggleOption3(holder, false, animDuration, data);
            }
            if (data.pollOptions.size() == 4)
            {
                toggleOption3(holder, false, animDuration, data);
                toggleOption4(holder, false, animDuration, data);
            }
            playRubberBand(holder.bottomCard, data);
            animateBars(data, holder, animDuration);
        }
        else if (votedValue == 0 && option == 3)
        {
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            toggleOption3(holder, true, animDuration, data);
            if (data.pollOptions.size() == 4)
            {
                toggleOption4(holder, false, animDuration, data);
            }

            animateBars(data, holder, animDuration);
            playRubberBand(holder.bottomRightCard, data);

        }
        else if (votedValue == 0 && option == 4)
        {
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            toggleOption3(holder, false, animDuration, data);
            toggleOption4(holder, true, animDuration, data);
            animateBars(data, holder, animDuration);
            playRubberBand(holder.extraSideCard, data);
        }
        else if (votedValue == 1 && option == 1)
        {
            // votedValue equals the option here, so the saved option's count is decreased and 0 is
            // saved.
            updateVotes(data, votedValue, false);
            toggleOption1(holder, false, 0, data);
            toggleOption2(holder, false, 0, data);
            holder.middleLeftSubtitle.setVisibility(View.GONE);
            // The frames are the bars animateBars widens; hiding them and resetting card colors
            // undoes the result view, since the toggles only hide badges and images.
            holder.middleFrame.setVisibility(View.GONE);
            holder.bottomSubtitle.setVisibility(View.GONE);
            holder.bottomFrame.setVisibility(View.GONE);
            holder.middleLeftCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            holder.bottomCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            // Three options also reset the third card, its label and its bar.
            if (data.pollOptions.size() == 3)
            {
                toggleOption3(holder, false, 0, data);
                holder.bottomRightSubtitle.setVisibility(View.GONE);
                holder.extraFrame.setVisibility(View.GONE);
                holder.bottomRightCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            }
            // Four options reset the third and fourth cards, labels and bars.
            if (data.pollOptions.size() == 4)
            {
                toggleOption3(holder, false, 0, data);
                toggleOption4(holder, false, 0, data);
                holder.bottomRightSubtitle.setVisibility(View.GONE);
                holder.extraFrame.setVisibility(View.GONE);
                holder.bottomRightCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
                holder.extraSideSubtitle.setVisibility(View.GONE);
                holder.lastFrame.setVisibility(View.GONE);
                holder.extraSideCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            }
        }
        else if (votedValue == 1 && option == 2)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, true, animDuration, data);
            playRubberBand(holder.bottomCard, data);
            if (data.pollOptions.size() == 3)
            {
                toggleOption3(holder, false, animDuration, data);
            }
            if (data.pollOptions.size() == 4)
            {
                toggleOption3(holder, false, animDuration, data);
                toggleOption4(holder, false, animDuration, data);
            }
            animateBars(data, holder, animDuration);
        }
        // Switching from option 1 to option 3; as in every switch, the bars are animated after
        // both count changes so getPercent sees the new totals.
        if (votedValue == 1 && option == 3)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            toggleOption3(holder, true, animDuration, data);
            if (data.pollOptions.size() == 4)
            {
                toggleOption4(holder, false, animDuration, data);
            }

            animateBars(data, holder, animDuration);
            playRubberBand(holder.bottomRightCard, data);
        }
        // Switching from option 1 to option 4, possible only in a four-option poll.
        if (votedValue == 1 && option == 4)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            toggleOption3(holder, false, animDuration, data);
            toggleOption4(holder, true, animDuration, data);

            animateBars(data, holder, animDuration);
            playRubberBand(holder.extraSideCard, data);

        }
        else if (votedValue == 2 && option == 1)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, true, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            if (data.pollOptions.size() == 3)
            {
                toggleOption3(holder, false, animDuration, data);
            }
            if (data.pollOptions.size() == 4)
            {
                toggleOption3(holder, false, animDuration, data);
                toggleOption4(holder, false, animDuration, data);
            }
            animateBars(data, holder, animDuration);
            playRubberBand(holder.middleLeftCard, data);
            if (data.pollOptions.size() == 3)
            {
                toggleOption3(holder, false, animDuration, data);
            }
        }
        else if (votedValue == 2 && option == 2)
        {
            updateVotes(data, option, false);
            toggleOption1(holder, false, 0, data);
            toggleOption2(holder, false, 0, data);
            holder.middleLeftSubtitle.setVisibility(View.GONE);
            holder.bottomSubtitle.setVisibility(View.GONE);
            holder.middleFrame.setVisibility(View.GONE);
            holder.bottomFrame.setVisibility(View.GONE);
            holder.middleLeftCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            holder.bottomCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            if (data.pollOptions.size() == 3)
            {
                toggleOption3(holder, false, 0, data);
                holder.bottomRightSubtitle.setVisibility(View.GONE);
                holder.extraFrame.setVisibility(View.GONE);
                holder.bottomRightCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            }
            if (data.pollOptions.size() == 4)
            {
                toggleOption3(holder, false, 0, data);
                toggleOption4(holder, false, 0, data);
                holder.bottomRightSubtitle.setVisibility(View.GONE);
                holder.extraFrame.setVisibility(View.GONE);
                holder.bottomRightCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
                holder.extraSideSubtitle.setVisibility(View.GONE);
                holder.lastFrame.setVisibility(View.GONE);
                holder.extraSideCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            }
        }
        else if (votedValue == 2 && option == 3)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            toggleOption3(holder, true, animDuration, data);
            if (data.pollOptions.size() == 4)
            {
                toggleOption4(holder, false, animDuration, data);
            }

            animateBars(data, holder, animDuration);
            playRubberBand(holder.bottomRightCard, data);
        }
        else if (votedValue == 2 && option == 4)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            toggleOption3(holder, false, animDuration, data);
            toggleOption4(holder, true, animDuration, data);

            animateBars(data, holder, animDuration);
            playRubberBand(holder.extraSideCard, data);

        }
        else if (votedValue == 3 && option == 1)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, true, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            toggleOption3(holder, false, animDuration, data);
            if (data.pollOptions.size() == 4)
            {
                toggleOption4(holder, false, animDuration, data);
            }
            animateBars(data, holder, animDuration);
            playRubberBand(holder.middleLeftCard, data);
        }
        else if (votedValue == 3 && option == 2)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, true, animDuration, data);
            toggleOption3(holder, false, animDuration, data);
            if (data.pollOptions.size() == 4)
            {
                toggleOption4(holder, false, animDuration, data);
            }
            animateBars(data, holder, animDuration);
            playRubberBand(holder.bottomCard, data);
        }
        else if (votedValue == 3 && option == 3)
        {
            updateVotes(data, option, false);
            toggleOption1(holder, false, 0, data);
            toggleOption2(holder, false, 0, data);
            toggleOption3(holder, false, 0, data);
            holder.middleLeftSubtitle.setVisibility(View.GONE);
            holder.middleFrame.setVisibility(View.GONE);
            holder.bottomSubtitle.setVisibility(View.GONE);
            holder.bottomFrame.setVisibility(View.GONE);
            holder.bottomRightSubtitle.setVisibility(View.GONE);
            holder.extraFrame.setVisibility(View.GONE);
            holder.middleLeftCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            holder.bottomCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            holder.bottomRightCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            if (data.pollOptions.size() == 4)
            {
                toggleOption4(holder, false, 0, data);
                holder.extraSideSubtitle.setVisibility(View.GONE);
                holder.lastFrame.setVisibility(View.GONE);
                holder.extraSideCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            }
        }
        else if (votedValue == 3 && option == 4)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            toggleOption3(holder, false, animDuration, data);
            toggleOption4(holder, true, animDuration, data);
            animateBars(data, holder, animDuration);
            playRubberBand(holder.extraSideCard, data);

        }
        else if (votedValue == 4 && option == 1)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, true, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            toggleOption3(holder, false, animDuration, data);
            toggleOption4(holder, false, animDuration, data);
            animateBars(data, holder, animDuration);
            playRubberBand(holder.middleLeftCard, data);
        }
        else if (votedValue == 4 && option == 2)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, true, animDuration, data);
            toggleOption3(holder, false, animDuration, data);
            toggleOption4(holder, false, animDuration, data);
            animateBars(data, holder, animDuration);
            playRubberBand(holder.bottomCard, data);
        }
        else if (votedValue == 4 && option == 3)
        {
            updateVotes(data, votedValue, false);
            updateVotes(data, option, true);
            toggleOption1(holder, false, animDuration, data);
            toggleOption2(holder, false, animDuration, data);
            toggleOption3(holder, true, animDuration, data);
            toggleOption4(holder, false, animDuration, data);
            animateBars(data, holder, animDuration);
            playRubberBand(holder.bottomRightCard, data);
        }
        else if (votedValue == 4 && option == 4)
        {
            updateVotes(data, option, false);
            toggleOption1(holder, false, 0, data);
            toggleOption2(holder, false, 0, data);
            toggleOption3(holder, false, 0, data);
            toggleOption4(holder, false, 0, data);
            holder.middleLeftSubtitle.setVisibility(View.GONE);
            holder.middleFrame.setVisibility(View.GONE);
            holder.bottomSubtitle.setVisibility(View.GONE);
            holder.bottomFrame.setVisibility(View.GONE);
            holder.bottomRightSubtitle.setVisibility(View.GONE);
            holder.extraFrame.setVisibility(View.GONE);
            holder.middleLeftCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            holder.bottomCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            holder.bottomRightCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
            holder.extraSideSubtitle.setVisibility(View.GONE);
            holder.lastFrame.setVisibility(View.GONE);
            holder.extraSideCard.setCardBackgroundColor(AppPrefs.getInstance().getAccentColor());
        }
    }

    /**
     * After delay ms, shows or hides the first option's chosen marker. Showing also reveals the
     * percentage label of each existing option, so any one chosen option shows all results; hiding
     * touches only the marker, which is why a withdrawal in handleVote hides the labels itself.
     */
    public void toggleOption1(final ThreadViewHolder holder, final boolean visible, int delay, final ItemData data)
    {
        animHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (visible)
                {
                    holder.middleLeftBadge.setVisibility(View.VISIBLE);
                    holder.middleLeftSubtitle.setVisibility(View.VISIBLE);
                    holder.bottomSubtitle.setVisibility(View.VISIBLE);
                    // The third label exists only for polls of three or more options, the fourth
                    // only for exactly four.
                    if (data.pollOptions.size() >= 3)
                    {
                        holder.bottomRightSubtitle.setVisibility(View.VISIBLE);
                    }
                    if (data.pollOptions.size() == 4)
                    {
                        holder.extraSideSubtitle.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    holder.middleLeftBadge.setVisibility(View.GONE);
                }
            }
        }, delay);

    }

    /**
     * Same pattern as toggleOption1, with the second option's image as the marker.
     */
    public void toggleOption2(final ThreadViewHolder holder, final boolean visible, int delay, final ItemData data)
    {
        animHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (visible)
                {
                    holder.bottomImage.setVisibility(View.VISIBLE);
                    holder.middleLeftSubtitle.setVisibility(View.VISIBLE);
                    holder.bottomSubtitle.setVisibility(View.VISIBLE);
                    // Extra labels are shown only for options the poll has.
                    if (data.pollOptions.size() >= 3)
                    {
                        holder.bottomRightSubtitle.setVisibility(View.VISIBLE);
                    }
                    if (data.pollOptions.size() == 4)
                    {
                        holder.extraSideSubtitle.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    holder.bottomImage.setVisibility(View.GONE);
                }
            }
        }, delay);

    }

    /**
     * Same pattern, with the third option's image as the marker; the third label is shown without
     * a size check, so it is only called for polls of three or more options.
     */
    public void toggleOption3(final ThreadViewHolder holder, final boolean visible, int delay, final ItemData data)
    {
        animHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (visible)
                {
                    holder.bottomRightImage.setVisibility(View.VISIBLE);
                    holder.middleLeftSubtitle.setVisibility(View.VISIBLE);
                    holder.bottomSubtitle.setVisibility(View.VISIBLE);
                    holder.bottomRightSubtitle.setVisibility(View.VISIBLE);
                    // The fourth label is shown only when the poll has four options.
                    if (data.pollOptions.size() == 4)
                    {
                        holder.extraSideSubtitle.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    holder.bottomRightImage.setVisibility(View.GONE);
                }
            }
        }, delay);

    }

    /**
     * Same pattern, with the fourth option's image as the marker; shows all four labels, so it is
     * only called for four-option polls.
     */
    public void toggleOption4(final ThreadViewHolder holder, final boolean visible, int delay, final ItemData data)
    {
        animHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (visible)
                {
                    holder.extraSideImage.setVisibility(View.VISIBLE);
                    holder.middleLeftSubtitle.setVisibility(View.VISIBLE);
                    holder.bottomSubtitle.setVisibility(View.VISIBLE);
                    holder.bottomRightSubtitle.setVisibility(View.VISIBLE);
                    holder.extraSideSubtitle.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.extraSideImage.setVisibility(View.GONE);
                }
            }
        }, delay);

    }

    /**
     * Chooses the height of the top-right frame and the label colors, then binds the options.
     * Polls with no images, or with an image per option for three or four options, take the first
     * branch; one or two images take the second. Option counts outside 2 to 4 leave the height
     * unchanged and bind nothing. Failures are printed but, unlike the vote paths, not passed to
     * ErrorReporter.
     */
    public void adjustLayout(ThreadViewHolder holder, ItemData data)
    {
        try
        {
            LinearLayout.LayoutParams lps;

            int imageCount = countImageOptions(data);
            // Since the count cannot exceed the option count, 3 and 4 only occur for three- and
            // four-option polls.
            if (imageCount == 0 || imageCount == 3 || imageCount == 4)
            {

                // The existing params object is changed in place and set back below; the cast
                // needs the frame's parent to be a LinearLayout, and any ClassCastException ends
                // in the catch.
                lps = (LinearLayout.LayoutParams)
                        holder.topRightFrame.getLayoutParams();

                // With the top frame shown the height grows with the option count: 200, 280 or 340
                // dp for 2, 3 or 4 options, and the top-left frame is hidden.
                if (data.showTopFrame)
                {
                    if (data.pollOptions.size() == 2)
                    {
                        lps.height = dpToPx(200);
                        holder.middleLeftSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.bottomSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.topLeftFrame.setVisibility(View.GONE);
                    }
                    else if (data.pollOptions.size() == 3)
                    {
                        lps.height = dpToPx(280);
                        holder.middleLeftSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.bottomSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.topLeftFrame.setVisibility(View.GONE);
                    }
                    else if (data.pollOptions.size() == 4)
                    {
                        lps.height = dpToPx(340);
                        holder.middleLeftSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.bottomSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.bottomRightSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.topLeftFrame.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // Without the top frame: 182 dp for three options, 232 for four, and 90 for
                    // any other count.
                    if (data.pollOptions.size() == 3)
                    {
                        lps.height = dpToPx(182);
                        holder.middleLeftSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.bottomSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.bottomRightSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                    }
                    else if (data.pollOptions.size() == 4)
                    {
                        lps.height = dpToPx(232);
                        holder.middleLeftSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.bottomSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                        holder.bottomRightSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                    }
                    else
                    {
                        // The smallest height, for two options without top frame, is the only case
                        // that colors the first two labels with pollBackground.
                        lps.height = dpToPx(90);
                        holder.middleLeftSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollBackground));
                        holder.bottomSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollBackground));
                    }
                }
                // Setting the params back applies the changed height.
                holder.topRightFrame.setLayoutParams(lps);
            }
            else
            {
                // One or two images, or more than four: taller frames so the image area fits.
                lps = (LinearLayout.LayoutParams)
                        holder.topRightFrame.getLayoutParams();

                // With the top frame shown: 280, 340 or 360 dp for 2, 3 or 4 options, with the
                // top-left frame made visible.
                if (data.showTopFrame)
                {
                    if (data.pollOptions.size() == 2)
                    {
                        lps.height = dpToPx(280);
                        holder.topLeftFrame.setVisibility(View.VISIBLE);
                    }
                    else if (data.pollOptions.size() == 3)
                    {
                        lps.height = dpToPx(340);
                        holder.topLeftFrame.setVisibility(View.VISIBLE);
                    }
                    else if (data.pollOptions.size() == 4)
                    {
                        lps.height = dpToPx(360);
                        holder.topLeftFrame.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // Without the top frame the height is 280 dp for any option count.
                    lps.height = dpToPx(280);
                }
                holder.topRightFrame.setLayoutParams(lps);

                // In this branch both labels always use the pollText color.
                holder.middleLeftSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
                holder.bottomSubtitle.setTextColor(context.getResources().getColor(ColorIds.pollText));
            }

            // Dispatch by option count; each bind method also calls bindPollViews, so tap handling
            // is only set up for two to four options.
            if (data.pollOptions.size() == 2)
            {
                bindTwoOptions(holder, data, imageCount);
            }
            else if (data.pollOptions.size() == 3)
            {
                bindThreeOptions(holder, data, imageCount);
            }
            else if (data.pollOptions.size() == 4)
            {
                bindFourOptions(holder, data, imageCount);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills a two-option card. The bar frames are hidden before bindPollViews so a restored vote
     * grows its bars from nothing. One image goes to the top-left slot using the first option's
     * url; two images go into the two middle slots; any other count clears and hides every image
     * slot.
     */
    public void bindTwoOptions(final ThreadViewHolder holder, final ItemData data, int imageCount)
    {
        holder.middleLeftFrame.setVisibility(View.GONE);
        holder.middleLeftTitle.setText(data.pollOptions.get(0).text);
        holder.bottomTitle.setText(data.pollOptions.get(1).text);
        holder.middleFrame.setVisibility(View.GONE);
        holder.bottomFrame.setVisibility(View.GONE);
        // Called after the titles are set so a restored vote draws over an already filled card.
        bindPollViews(holder, data);
        if (imageCount == 1)
        {
            // The middle image slots are hidden in the one-image layout so only the top-left
            // picture shows.
            holder.middleLeftImage.setVisibility(View.GONE);
            holder.middleBadge.setVisibility(View.GONE);
            holder.middleLeftFrame.setVisibility(View.GONE);

            holder.topLeftImage.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(0).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.topLeftImage);
            holder.topLeftImage.setOnClickListener(host.imageClickListener);
            // These tags, the item, a null extra and the 0-based option index, are handed to the
            // host's image click listener along with the view.
            holder.topLeftImage.setTag(StringIds.imageItem, data);
            holder.topLeftImage.setTag(StringIds.imageExtra, null);
            holder.topLeftImage.setTag(StringIds.imageIndex, 0);
        }
        else if (imageCount == 2)
        {
            // Clearing the drawable stops a picture loaded in an earlier bind of this view from
            // staying in a slot that this layout does not use.
            holder.topLeftImage.setImageDrawable(null);
            holder.topLeftImage.setVisibility(View.GONE);
            holder.middleLeftImage.setVisibility(View.VISIBLE);
            holder.middleBadge.setVisibility(View.VISIBLE);
            holder.middleLeftFrame.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(0).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.middleLeftImage);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(1).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.middleBadge);
            holder.middleLeftImage.setOnClickListener(host.imageClickListener);
            holder.middleLeftImage.setTag(StringIds.imageItem, data);
            holder.middleLeftImage.setTag(StringIds.imageExtra, null);
            // Image indexes are 0-based, unlike the 1-based option indexes used for voting.
            holder.middleLeftImage.setTag(StringIds.imageIndex, 0);
            holder.middleBadge.setOnClickListener(host.imageClickListener);
            holder.middleBadge.setTag(StringIds.imageItem, data);
            holder.middleBadge.setTag(StringIds.imageExtra, null);
            holder.middleBadge.setTag(StringIds.imageIndex, 1);
        }
        else
        {
            // Zero images, or a count that fits no layout, clears and hides all three slots.
            holder.topLeftImage.setImageDrawable(null);
            holder.middleLeftImage.setImageDrawable(null);
            holder.middleBadge.setImageDrawable(null);
            holder.topLeftImage.setVisibility(View.GONE);
            holder.middleLeftImage.setVisibility(View.GONE);
            holder.middleBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a three-option card: titles, hidden bars, tap wiring through bindPollViews, then
     * images. One image goes to the top-left slot from the first option's url; three images go one
     * per option into the middle, bottom and extra slots; any other count hides all of them.
     */
    public void bindThreeOptions(final ThreadViewHolder holder, final ItemData data, int imageCount)
    {
        holder.middleLeftTitle.setText(data.pollOptions.get(0).text);
        holder.bottomTitle.setText(data.pollOptions.get(1).text);
        holder.bottomRightTitle.setText(data.pollOptions.get(2).text);
        holder.middleFrame.setVisibility(View.GONE);
        holder.bottomFrame.setVisibility(View.GONE);
        holder.extraFrame.setVisibility(View.GONE);

        // Must run after the bar frames are hidden so a saved vote animates them from zero.
        bindPollViews(holder, data);
        if (imageCount == 1)
        {
            holder.topLeftImage.setVisibility(View.VISIBLE);
            holder.topLeftImage.setOnClickListener(host.imageClickListener);
            holder.topLeftImage.setTag(StringIds.imageItem, data);
            holder.topLeftImage.setTag(StringIds.imageExtra, null);
            holder.topLeftImage.setTag(StringIds.imageIndex, 0);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(0).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.topLeftImage);
            // In the one-image layout the per-option slots are hidden so only the top-left picture
            // shows.
            holder.middleImage.setVisibility(View.GONE);
            holder.bottomBadge.setVisibility(View.GONE);
            holder.extraImage.setVisibility(View.GONE);
        }
        else if (imageCount == 3)
        {
            // With an image for every option the top-left slot is not used.
            holder.topLeftImage.setVisibility(View.GONE);
            holder.middleImage.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(0).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.middleImage);
            holder.bottomBadge.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(1).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.bottomBadge);
            holder.extraImage.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(2).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.extraImage);
            holder.middleImage.setOnClickListener(host.imageClickListener);
            holder.middleImage.setTag(StringIds.imageItem, data);
            holder.middleImage.setTag(StringIds.imageExtra, null);
            // Slot order matches option order: index 0, 1 and 2 for the first, second and third
            // option.
            holder.middleImage.setTag(StringIds.imageIndex, 0);
            holder.bottomBadge.setOnClickListener(host.imageClickListener);
            holder.bottomBadge.setTag(StringIds.imageItem, data);
            holder.bottomBadge.setTag(StringIds.imageExtra, null);
            holder.bottomBadge.setTag(StringIds.imageIndex, 1);
            holder.extraImage.setOnClickListener(host.imageClickListener);
            holder.extraImage.setTag(StringIds.imageItem, data);
            holder.extraImage.setTag(StringIds.imageExtra, null);
            holder.extraImage.setTag(StringIds.imageIndex, 2);
        }
        else
        {
            // Other counts, such as two images in a three-option poll, show no images; only the
            // top-left drawable is cleared.
            holder.topLeftImage.setVisibility(View.GONE);
            holder.middleImage.setVisibility(View.GONE);
            holder.bottomBadge.setVisibility(View.GONE);
            holder.extraImage.setVisibility(View.GONE);
            holder.topLeftImage.setImageDrawable(null);
        }
    }

    /**
     * Fills a four-option card in the same way as bindThreeOptions, with a fourth title, bar and
     * image slot. One image goes to the top-left slot; four images go one per option; any other
     * count, such as two or three, hides every image slot.
     */
    public void bindFourOptions(final ThreadViewHolder holder, final ItemData data, int imageCount)
    {
        holder.middleLeftTitle.setText(data.pollOptions.get(0).text);
        holder.bottomTitle.setText(data.pollOptions.get(1).text);
        holder.bottomRightTitle.setText(data.pollOptions.get(2).text);
        holder.extraSideTitle.setText(data.pollOptions.get(3).text);
        holder.middleFrame.setVisibility(View.GONE);
        holder.bottomFrame.setVisibility(View.GONE);
        holder.extraFrame.setVisibility(View.GONE);
        holder.lastFrame.setVisibility(View.GONE);

        // Called after all four bar frames are hidden.
        bindPollViews(holder, data);
        if (imageCount == 1)
        {
            holder.topLeftImage.setVisibility(View.VISIBLE);
            holder.topLeftImage.setOnClickListener(host.imageClickListener);
            holder.topLeftImage.setTag(StringIds.imageItem, data);
            holder.topLeftImage.setTag(StringIds.imageExtra, null);
            holder.topLeftImage.setTag(StringIds.imageIndex, 0);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(0).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.topLeftImage);
            // In the one-image layout all four per-option slots are hidden.
            holder.middleImage.setVisibility(View.GONE);
            holder.bottomBadge.setVisibility(View.GONE);
            holder.extraImage.setVisibility(View.GONE);
            holder.lastImage.setVisibility(View.GONE);
        }
        else if (imageCount == 4)
        {
            // With four images the top-left slot is not used.
            holder.topLeftImage.setVisibility(View.GONE);
            holder.middleImage.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(0).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.middleImage);
            holder.bottomBadge.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(1).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.bottomBadge);
            holder.extraImage.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(2).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.extraImage);
            holder.lastImage.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(host.getActivity()).load(data.pollOptions.get(3).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.lastImage);

            holder.middleImage.setOnClickListener(host.imageClickListener);
            holder.middleImage.setTag(StringIds.imageItem, data);
            holder.middleImage.setTag(StringIds.imageExtra, null);
            holder.middleImage.setTag(StringIds.imageIndex, 0);
            holder.bottomBadge.setOnClickListener(host.imageClickListener);
            holder.bottomBadge.setTag(StringIds.imageItem, data);
            holder.bottomBadge.setTag(StringIds.imageExtra, null);
            holder.bottomBadge.setTag(StringIds.imageIndex, 1);
            holder.extraImage.setOnClickListener(host.imageClickListener);
            holder.extraImage.setTag(StringIds.imageItem, data);
            holder.extraImage.setTag(StringIds.imageExtra, null);
            holder.extraImage.setTag(StringIds.imageIndex, 2);
            holder.lastImage.setOnClickListener(host.imageClickListener);
            holder.lastImage.setTag(StringIds.imageItem, data);
            holder.lastImage.setTag(StringIds.imageExtra, null);
            // The fourth image carries index 3, following option order.
            holder.lastImage.setTag(StringIds.imageIndex, 3);
        }
        else
        {
            // Other image counts hide all five slots; only the top-left drawable is cleared.
            holder.topLeftImage.setVisibility(View.GONE);
            holder.middleImage.setVisibility(View.GONE);
            holder.bottomBadge.setVisibility(View.GONE);
            holder.extraImage.setVisibility(View.GONE);
            holder.lastImage.setVisibility(View.GONE);
            holder.topLeftImage.setImageDrawable(null);
        }
    }

    /**
     * After delay ms, posted on the first card, reads the vote counts and animates every bar and
     * label. Each bar's target width is the first card's width times its percent; on a 600 px
     * card, 34% gives 204 px. Every bar uses that same card width, so all bars share one scale.
     * Bars and labels animate from 0 over animDuration with a decelerating curve.
     */
    public void animateBars(final ItemData data, final ThreadViewHolder holder, int delay)
    {

        holder.middleLeftCard.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Failures inside the runnable are printed and passed to ErrorReporter; bars
                // already started keep running.
                try
                {
                    // Asks for a redraw of the first card before its colors change below.
                    holder.middleLeftCard.invalidate();
                    // Percentages are computed at run time, so counts changed by updateVotes
                    // before the post are included.
                    int firstPercent = getPercent(data, 1);
                    int secondPercent = getPercent(data, 2);
                    int thirdPercent = 0;
                    int fourPercent = 0;
                    // If the card has not been laid out yet this is 0, and every bar animates to
                    // zero width.
                    int containerWidth = holder.middleLeftCard.getWidth();
                    int thirdWidth = 0;
                    int fourWidth = 0;
                    if (data.pollOptions.size() >= 3)
                    {
                        thirdPercent = getPercent(data, 3);
                        // Truncated to whole pixels; with a 500 px card and 33% this gives 165.
                        thirdWidth = (int) (containerWidth * (thirdPercent / 100f));
                    }
                    if (data.pollOptions.size() == 4)
                    {
                        fourPercent = getPercent(data, 4);
                        fourWidth = (int) (containerWidth * (fourPercent / 100f));
                    }
                    int firstWidth = (int) (containerWidth * (firstPercent / 100f));
                    int secondWidth = (int) (containerWidth * (secondPercent / 100f));
                    // Each bar takes the accent color while its card switches to the
                    // pollBackground color, so the chosen share stands out against the card.
                    holder.middleFrame.setBackgroundColor(AppPrefs.getInstance().getAccentColor());
                    holder.middleLeftCard.setCardBackgroundColor(context.getResources().getColor(ColorIds.pollBackground));

                    // The bar frame is made visible before its width starts growing from 0.
                    holder.middleFrame.setVisibility(View.VISIBLE);
                    // Despite its name this animator drives the first option's label text, not its
                    // width.
                    ValueAnimator widthAnimator = ValueAnimator.ofInt(0, firstPercent);
                    widthAnimator.setInterpolator(new DecelerateInterpolator());

                    widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator)
                        {
                            // Rewrites the label each frame, counting up to the final percentage.
                            int value = (int) valueAnimator.getAnimatedValue();
                            holder.middleLeftSubtitle.setText(value + "%");
                            holder.middleLeftSubtitle.requestLayout();
                        }
                    });

                    widthAnimator.setDuration(animDuration);

                    widthAnimator.start();

                    // Animates the first bar's width in pixels.
                    ValueAnimator firstAnimator = ValueAnimator.ofInt(0, firstWidth);
                    firstAnimator.setInterpolator(new DecelerateInterpolator());

                    firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator)
                        {
                            int value = (int) valueAnimator.getAnimatedValue();
                            // Changing the width on the live params does nothing visible until
                            // requestLayout asks for a new layout pass.
                            holder.middleFrame.getLayoutParams().width = value;
                            holder.middleFrame.requestLayout();
                        }
                    });

                    firstAnimator.setDuration(animDuration);

                    firstAnimator.start();

                    // Second option's bar and card, handled the same way as the first.
                    holder.bottomFrame.setBackgroundColor(AppPrefs.getInstance().getAccentColor());
                    holder.bottomCard.setCardBackgroundColor(context.getResources().getColor(ColorIds.pollBackground));
                    holder.bottomFrame.setVisibility(View.VISIBLE);
                    ValueAnimator secondAnimator = ValueAnimator.ofInt(0, secondWidth);
                    secondAnimator.setInterpolator(new DecelerateInterpolator());
                    secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator)
                        {
                            int value = (int) valueAnimator.getAnimatedValue();
                            holder.bottomFrame.getLayoutParams().width = value;
                            holder.bottomFrame.requestLayout();
                        }
                    });

                    secondAnimator.setDuration(animDuration);

                    secondAnimator.start();
                    // Counts the second option's label up to its percentage.
                    ValueAnimator secondAnimatorTxt = ValueAnimator.ofInt(0, secondPercent);
                    secondAnimatorTxt.setInterpolator(new DecelerateInterpolator());

                    secondAnimatorTxt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator)
                        {
                            int value = (int) valueAnimator.getAnimatedValue();
                            holder.bottomSubtitle.setText(value + "%");
                            holder.bottomSubtitle.requestLayout();
                        }
                    });

                    secondAnimatorTxt.setDuration(animDuration);

                    secondAnimatorTxt.start();

                    // Third bar and label, only for polls of three or more options.
                    if (data.pollOptions.size() >= 3)
                    {
                        holder.extraFrame.setBackgroundColor(AppPrefs.getInstance().getAccentColor());
                        holder.bottomRightCard.setCardBackgroundColor(context.getResources().getColor(ColorIds.pollBackground));
                        holder.extraFrame.setVisibility(View.VISIBLE);
                        ValueAnimator firstAnimator3 = ValueAnimator.ofInt(0, thirdWidth);
                        firstAnimator3.setInterpolator(new DecelerateInterpolator());

                        firstAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator)
                            {
                                int value = (int) valueAnimator.getAnimatedValue();
                                // Same width update as the first two bars, applied to the third
                                // bar frame.
                                holder.extraFrame.getLayoutParams().width = value;
                                holder.extraFrame.requestLayout();
                            }
                        });

                        firstAnimator3.setDuration(animDuration);

                        firstAnimator3.start();
                        // Counts the third label up to its percentage.
                        ValueAnimator thirdAnimatorTxt = ValueAnimator.ofInt(0, thirdPercent);
                        thirdAnimatorTxt.setInterpolator(new DecelerateInterpolator());

                        thirdAnimatorTxt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator)
                            {
                                int value = (int) valueAnimator.getAnimatedValue();
                                holder.bottomRightSubtitle.setText(value + "%");
                                holder.bottomRightSubtitle.requestLayout();
                            }
                        });

                        thirdAnimatorTxt.setDuration(animDuration);

                        thirdAnimatorTxt.start();
                    }
                    // Fourth bar and label, only for four-option polls; the animator variable name
                    // repeats the third one's but is a separate animator in this block.
                    if (data.pollOptions.size() == 4)
                    {
                        holder.lastFrame.setBackgroundColor(AppPrefs.getInstance().getAccentColor());
                        holder.extraSideCard.setCardBackgroundColor(context.getResources().getColor(ColorIds.pollBackground));
                        holder.lastFrame.setVisibility(View.VISIBLE);
                        ValueAnimator firstAnimator3 = ValueAnimator.ofInt(0, fourWidth);
                        firstAnimator3.setInterpolator(new DecelerateInterpolator());

                        firstAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator)
                            {
                                int value = (int) valueAnimator.getAnimatedValue();
                                // Same width update as the other bars, applied to the fourth bar
                                // frame.
                                holder.lastFrame.getLayoutParams().width = value;
                                holder.lastFrame.requestLayout();
                            }
                        });

                        firstAnimator3.setDuration(animDuration);

                        firstAnimator3.start();
                        // Counts the fourth label up to its percentage.
                        ValueAnimator fourthAnimatorTxt = ValueAnimator.ofInt(0, fourPercent);
                        fourthAnimatorTxt.setInterpolator(new DecelerateInterpolator());

                        fourthAnimatorTxt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator)
                            {
                                int value = (int) valueAnimator.getAnimatedValue();
                                holder.extraSideSubtitle.setText(value + "%");
                                holder.extraSideSubtitle.requestLayout();
                            }
                        });

                        fourthAnimatorTxt.setDuration(animDuration);

                        fourthAnimatorTxt.start();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
            }
        }, delay);

    }

}
