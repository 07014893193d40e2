/*
 * Keeps an ItemDataList alive across configuration changes by holding it in a view-less fragment
 * that is looked up by a fixed tag and retained.
 */
package app.news;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.common.ItemDataList;

public class NewsRetainFragment extends Fragment
{
    public ItemDataList itemDataList;

    public NewsRetainFragment() {
    }

    public static NewsRetainFragment getOrCreate(FragmentManager frgManager)
    {
        NewsRetainFragment instance = (NewsRetainFragment) frgManager.findFragmentByTag("MainNewsRetainFragment");
        // When no fragment carries that tag, a fresh one is added, and its itemDataList starts as
        // null.
        if(instance == null)
        {
            instance = new NewsRetainFragment();
            frgManager.beginTransaction().add(instance, "MainNewsRetainFragment").commit();
        }
        return instance;
    }


    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setRetainInstance(true);
    }
}
