package com.lansatra.android;

import androidx.fragment.app.Fragment;

/**
 * Base comune dei fragment del negozio e della scansione QR. Per ora non aggiunge nulla a Fragment.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }
}
