/*
 * Builds one page of the tour pager. newInstance stores the full layout array and this page's
 * index in the fragment arguments. onCreateView reads them and inflates the layout at that index.
 * The main page wires its take-a-tour view to the host activity, which must be a
 * View.OnClickListener. Page 0 starts its video looping. stop() lets the host hide this page's
 * video.
 */
package co.mirivik.talkey;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

public class TourPageFragment extends Fragment {
  private View.OnClickListener mActivity;
  private int[] mLayoutIds;
  private int mPage;

  VideoView mVideoView;
  TextView mtextview;

  public static TourPageFragment newInstance(int[] layout_ids, int page) {
    TourPageFragment f = new TourPageFragment();
    Bundle args = new Bundle();
    // Kept in the arguments Bundle rather than fields, so the page survives the fragment being
    // recreated.
    args.putIntArray("layout_ids", layout_ids);
    args.putInt("page", page);
    f.setArguments(args);
    return f;
  }

  /**
   * The host is used as the click listener for the take-a-tour view, so it must be a
   * View.OnClickListener.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that is not a View.OnClickListener fails here with a clearer message than a later
      // failure would give.
      mActivity = (View.OnClickListener)activity;
    }
    catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement View.OnClickListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Arguments exist only for fragments built through newInstance.
    if (getArguments() == null) {
      throw new IllegalStateException("No page number");
    }

    mLayoutIds = getArguments().getIntArray("layout_ids");
    mPage = getArguments().getInt("page");

    View view = inflater.inflate(mLayoutIds[mPage], container, false);
    // The switch is on the layout id, not the index, so the page order does not affect this logic.
    switch (mLayoutIds[mPage]) {
      case R.layout.fragment_main:
        view.findViewById(R.id.textview_take_a_tour).setOnClickListener(mActivity);
        break;
      case R.layout.tour_page_0:

        mVideoView = (VideoView) view.findViewById(R.id.videoview_1);



        if (mVideoView != null) {

          // This URI spells out the package name, while the activities build the same URI from
          // getPackageName().
          mVideoView.setVideoURI(Uri.parse("android.resource://co.mirivik.talkey/" + R.raw.tour_video_0));
          mVideoView.setVisibility(View.VISIBLE);
          mVideoView.start();
          mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
              mp.setLooping(true);
            }
          });
        }
        break;
      case R.layout.tour_page_1:
        if (mVideoView != null) {
          mVideoView.setVisibility(View.GONE);
        }
        break;
    }

    return view;

  }

  /**
   * Only hides the view; playback is not stopped or released here.
   */
  public void stop() {
    mVideoView.setVisibility(View.GONE);

  }


}
