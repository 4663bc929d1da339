/*
 * Shows a tappable page that opens the heart-rate measuring screen once a NodeApiAsyncTask, run
 * against the service's API client, reports success, and then reacts to that screen's result. A
 * tap does nothing unless the application's service and its client both exist, and a failed check
 * only shows a toast. A successful result either restarts the host MainActivity in a fresh task or
 * moves it to its first grid item.
 */
package com.beldetra.music.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetra.music.R;
import com.beldetra.music.base.BaseFragment;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.NodeApiAsyncTask;

public class TestEmoFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_emo, container, false);
        // The listener sits on the inflated root, so a tap anywhere on the page starts a check,
        // and each further tap starts its own task.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApplication.getService() != null && mApplication.getService().getMobvoiApiClient() != null) {
                    new NodeApiAsyncTask(mApplication.getService().getMobvoiApiClient(), new NodeApiAsyncTask.INodeConnectListener() {
                        @Override
                        public void successListener() {
                            // a page left while the check ran opens nothing
                            if (!isAdded()) {
                                return;
                            }
                            // Request code 0 ties this launch to the case handled in
                            // onActivityResult; the isMobile extra also makes the measuring screen
                            // relaunch MainActivity when it is destroyed.
                            startActivityForResult(
                                    new Intent(getActivity(), TestingEmoActivity.class).putExtra("isMobile", true),
                                    0);
                        }

                        @Override
                        public void failsListener() {
                            HandlerToastUI.getHandlerToastUI(mContext.getString(R.string.please_connect_your_phone));
                        }
                    }).execute();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with RESULT_OK acts; a cancelled measurement leaves the page as it is.
        switch (requestCode){
            case 0:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        // Both branches cast the host to MainActivity, so this fragment must be
                        // hosted there. With a row size of 1 the whole task is cleared and
                        // MainActivity started fresh; otherwise the grid just moves to item (0,
                        // 0).
                        if(1 == ((MainActivity)getActivity()).getRowSize()) {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            ((MainActivity)getActivity()).setCurrentGridViewItem(0, 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

}
