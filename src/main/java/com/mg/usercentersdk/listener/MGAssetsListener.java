/*
 * Callback that receives the updated list of user assets after a change.
 */
package com.mg.usercentersdk.listener;

import com.mg.usercentersdk.platform.model.AssetsInfo;

import java.util.ArrayList;

/**
 * 资产变更回调
 */
public interface MGAssetsListener {
    void onSuccess(ArrayList<AssetsInfo> assetsInfoList);
}
