/*
 * Queries a VMS server through the Hikvision VMSNetSDK for one level of its resource tree and
 * reports the result through a MsgCallback. dispatch chooses the query by mode. Each query reads
 * the server address and the logged-in ServInfo from the TempData singleton, and returns without
 * any SDK call or callback when no ServInfo is stored. Otherwise it makes blocking SDK list calls,
 * so callers run it on a worker thread. Each query kind reports its own pair of success and
 * failure codes, so the receiver can tell which list it got.
 */
package net.synero.waterstandardization.live.resource;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.RegionInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;

import java.util.ArrayList;
import java.util.List;

import net.synero.waterstandardization.live.callbacks.MsgCallback;
import net.synero.waterstandardization.live.config.TempData;

public final class ResourceControl {

    /**
     * Receiver of the query results; while it is null the queries still run, but their results are
     * dropped.
     */
    private MsgCallback callback = null;

    public void setCallback(MsgCallback callback) {
        this.callback = callback;
    }

    /**
     * 按模式查询资源: 1 控制单元, 2 区域, 3 根控制单元.
     */
    public void dispatch(int mode, int id) {

        // An unknown mode does nothing and sends no callback at all.
        switch (mode) {
            case 1:
                queryControlUnits(id);
                break;
            case 2:
                queryRegionsAndCameras(id);
                break;
            case 3:
                queryRootControlUnits();
                break;
            default:
                break;
        }
    }

    /**
     * 查询摄像机与目录.
     *
     * @param regionId 查询目录的从节点
     */
    private void queryRegionsAndCameras(int regionId) {

        // Both values come from TempData and are filled by the login flow; the ServInfo supplies
        // the session id that every SDK call below needs.
        ServInfo servInfo = TempData.getInstance().getServInfo();
        String serverAddr = TempData.getInstance().getServerAddr();

        if (servInfo == null) {
            return;
        }

        boolean isServOk = false;
        boolean isCmrOk = false;
        // Start index for the list calls; 10000 sits in the argument position that
        // queryRootControlUnits names timeout.
        int start = 1;

        ArrayList<RegionInfo> regionInfos = new ArrayList<RegionInfo>();
        isServOk = VMSNetSDK.getInstance().getRegionListFromRegion(serverAddr,
                                                   servInfo.sessionID, regionId, 10000, start, regionInfos);

        ArrayList<CameraInfo> camInfos = new ArrayList<CameraInfo>();
        isCmrOk = VMSNetSDK.getInstance().getCameraListFromRegion(serverAddr,
                                                 servInfo.sessionID, regionId, 10000, start, camInfos);

        // Success if either call worked; for example, regions succeeding and cameras failing still
        // gives code 9, with only the regions in the list.
        boolean isOk = isServOk | isCmrOk;

        // Regions are added before cameras, so sub-regions are listed above cameras in the
        // adapter.
        List<Object> all = new ArrayList<Object>();
        all.addAll(regionInfos);
        all.addAll(camInfos);

        if (this.callback != null) {
            // 9: 查询成功, 10: 查询失败
            this.callback.onMessage((isOk ? 9
                                                 : 10),
                                           all);
        }

    }

    /**
     * 查询控制单元、目录与摄像机列表.
     *
     * @param ctrlId 父级控制单元
     */
    private void queryControlUnits(int ctrlId) {

        String serverAddr = TempData.getInstance()
                                   .getServerAddr();
        ServInfo servInfo = TempData.getInstance()
                                    .getServInfo();

        if (servInfo == null) {
            return;
        }

        String sessionId = servInfo.sessionID;
        boolean isUnitOk = false;
        boolean isServOk = false;
        boolean isCmrOk = false;
        int startIdx = 1;

        ArrayList<ControlUnitInfo> ctrlUnitInfos = new ArrayList<ControlUnitInfo>();
        isUnitOk = VMSNetSDK.getInstance().getControlUnitList(serverAddr,
                                                      sessionId, ctrlId, 10000, startIdx, ctrlUnitInfos);

        ArrayList<RegionInfo> regionInfos = new ArrayList<RegionInfo>();
        isServOk = VMSNetSDK.getInstance().getRegionListFromCtrlUnit(serverAddr,
                                                   sessionId, ctrlId, 10000, startIdx, regionInfos);

        ArrayList<CameraInfo> camInfos = new ArrayList<CameraInfo>();
        isCmrOk = VMSNetSDK.getInstance().getCameraListFromCtrlUnit(serverAddr,
                                                 sessionId,
                                                 ctrlId,
                                                 10000,
                                                 startIdx,
                                                 camInfos);

        // True if any of the three calls succeeds; a failed call just adds nothing to the merged
        // list.
        boolean isOk = isUnitOk | isServOk | isCmrOk;

        // The merged list keeps this order: control units, then regions, then cameras.
        List<Object> all = new ArrayList<Object>();
        all.addAll(ctrlUnitInfos);
        all.addAll(regionInfos);
        all.addAll(camInfos);

        if (this.callback != null) {
            // 5: 查询成功, 6: 查询失败
            this.callback.onMessage((isOk ? 5
                                                 : 6),
                                           all);
        }
    }

    private void queryRootControlUnits() {

        String serverAddr = TempData.getInstance()
                                   .getServerAddr();
        ServInfo servInfo = TempData.getInstance()
                                    .getServInfo();

        if (servInfo == null) {
            return;
        }

        String sessionId = servInfo.sessionID;
        boolean isUnitOk = false;

        // Control unit id 0 is passed to ask for the top-level units; this is the list shown when
        // the activity opens without an id extra.
        int ctrlId = 0;
        int start = 1;
        int timeout = 10000;

        ArrayList<ControlUnitInfo> ctrlUnitInfos = new ArrayList<ControlUnitInfo>();
        isUnitOk = VMSNetSDK.getInstance().getControlUnitList(serverAddr,
                                                     sessionId,
                                                     ctrlId,
                                                     timeout,
                                                     start,
                                                     ctrlUnitInfos);

        boolean isOk = isUnitOk;

        // Here the callback gets the typed ControlUnitInfo list itself rather than a merged Object
        // list.
        if (this.callback != null) {
            // 0: 查询成功, 1: 查询失败
            this.callback.onMessage((isOk ? 0
                                           : 1),
                                           ctrlUnitInfos);
        }
    }
}
