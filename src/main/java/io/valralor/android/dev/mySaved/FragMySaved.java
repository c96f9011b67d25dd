/*
 * Shows the user's saved replica issues and articles in a RecyclerView backed by
 * AdapterMySavedIssues. The fragment listens on the app event bus from onCreate to onDestroy. An
 * EventMySavedChanged only sets a flag, and the next onResume rebuilds the adapter's list, so
 * changes made elsewhere appear when the screen comes back. Results from the reader started by the
 * adapter return through onActivityResult, which can reopen a replica issue. Every start also
 * reports a screen view to four analytics services.
 */
package io.valralor.android.dev.mySaved;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import io.valralor.android.dev.App;
import io.valralor.android.dev.events.EventMySavedChanged;
import io.valralor.android.dev.storefront.FragStorefront;
import io.valralor.android.dev.utils.AudienceAnalytics;
import io.valralor.android.dev.utils.DotMetricsAnalytics;
import io.valralor.android.dev.utils.FacebookAnalytics;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.mwDev.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnMyIssuesFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class FragMySaved extends Fragment {

    private static final String TAG = "FragMySaved";
    private OnMyIssuesFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private AdapterMySavedIssues adapter;
    /**
     * Set by bus events and consumed once in onResume, so several events before resuming cause a
     * single reload.
     */
    private boolean doReloadOnResume = false;

    public FragMySaved() {
        // Required empty public constructor
    }

    /**
     * Factory method that creates a new My saved fragment.
     *
     * @return A new instance of FragMySaved.
     */
    public static FragMySaved newInstance() {
        return new FragMySaved();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events still arrive while the fragment is
        // stopped.
        App.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_issues, container, false);
        recyclerView = view.findViewById(R.id.myIssuesList);
        // A new adapter is built on every view creation, and its constructor loads the data at
        // once.
        loadData();
        return view;
    }

    public void loadData() {
        adapter = new AdapterMySavedIssues(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(doReloadOnResume){
            doReloadOnResume = false;
            // The adapter exists here because onCreateView always runs before onResume.
            adapter.reloadData();
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onMyIssuesFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the hosting activity does not implement the listener, attaching fails with a
            // ClassCastException whose message names the activity.
            mListener = (OnMyIssuesFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing after detach.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FragStorefront.READER_REQUEST_ID) {
            if (resultCode == Activity.RESULT_OK) {
                // The issue is reopened only when the reader's result carries restart as true and
                // a non-null id; openReplicaIssue then parses that id as a long.
                boolean restart = data.getBooleanExtra("restart", false);
                String issueID = data.getStringExtra("id");
                if (restart && issueID != null) {
                    adapter.openReplicaIssue(issueID);
                }

            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnMyIssuesFragmentInteractionListener {
        void onMyIssuesFragmentInteraction(Uri uri);
    }

    private void sendScreenView() {
        // The screen is reported as "My issues" to Facebook and as "MyIssues" to the other three
        // services.
        FacebookAnalytics.sendEvent(getActivity(), "My issues");
        FirebaseAnalytics.sendScreen(getActivity(), "MyIssues");
        DotMetricsAnalytics.send(getActivity(), "MyIssues");
        AudienceAnalytics.send(getActivity(), "MyIssues");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reports another view.
        sendScreenView();
    }

    @Override
    public void onDestroy() {
        App.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe
    public void handleEventMySavedChanged(EventMySavedChanged event){
        // The reload is deferred to onResume rather than done inside the event handler.
        doReloadOnResume = true;
    }

}
