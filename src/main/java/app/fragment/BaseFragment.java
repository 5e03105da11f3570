/*
 * Base for the app's fragments: keeps the host activity in a public field between attach and
 * detach, clearing it on detach, and lets subclasses opt into search through supportsSearch(),
 * which defaults to false.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;

import com.cylerex.dailytunes.Activities.MainActivity;

public abstract class BaseFragment extends Fragment {
    public Activity activity;

    public boolean supportsSearch() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) this.activity;
    }
}
