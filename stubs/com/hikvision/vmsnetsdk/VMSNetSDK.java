// Stand-in for the Hikvision VMS mobile SDK (not served): VMSNetSDK, the client of the video
// management server. The server is played in process: it answers on one address, holds one account,
// its network lines, a small resource tree (control units -> regions -> cameras) with the devices the
// cameras hang on, and hands out play URLs for its cameras. A failed call returns false and leaves its
// error text in XMLParser.getLastError().
package com.hikvision.vmsnetsdk;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * In this stub every call is answered in process from fixed in-memory data, with no network
 * traffic, unlike the Hikvision SDK, which sends each request to the video management server. Only
 * one server address and one account are accepted. Sessions last only as long as the process. Play
 * URLs are built locally from the camera id and the host of that address.
 */
public class VMSNetSDK {

    /** Address the server answers on (APPEXT.SERVER_ADDR of the "sp" menu item). */
    private static final String SERVER_ADDR = "https://vms.example";
    /** The one account the server knows (APPEXT.USERNAME / PASSWORD of the "sp" menu item). */
    private static final String USER_NAME = "spview";
    private static final String PASSWORD = "Sp@2024vms";

    private static final VMSNetSDK INSTANCE = new VMSNetSDK();

    private final List<Line> lines = new ArrayList<Line>();
    private final List<Unit> units = new ArrayList<Unit>();
    private final List<Region> regions = new ArrayList<Region>();
    private final List<Camera> cameras = new ArrayList<Camera>();
    private final List<Device> devices = new ArrayList<Device>();
    /** Sessions opened by a login. */
    private final Set<String> sessions = new HashSet<String>();

    private VMSNetSDK() {
        lines.add(new Line(1, "电信"));
        lines.add(new Line(2, "内网"));

        units.add(new Unit(1, 0, "水务集团"));
        units.add(new Unit(2, 1, "城区供水所"));
        units.add(new Unit(3, 1, "郊区供水所"));

        regions.add(new Region(201, 2, 0, "第一水厂"));
        regions.add(new Region(202, 2, 201, "清水池"));
        regions.add(new Region(203, 2, 0, "第二水厂"));
        regions.add(new Region(301, 3, 0, "东郊泵站"));

        devices.add(new Device("NVR-0001", "admin", "Nvr0001pw"));
        devices.add(new Device("NVR-0201", "admin", "Nvr0201pw"));
        devices.add(new Device("DVR-0301", "operator", "Dvr0301pw"));

        cameras.add(new Camera("1000001", "集团大门", "NVR-0001", 1, 0));
        cameras.add(new Camera("2010001", "第一水厂大门", "NVR-0201", 2, 201));
        cameras.add(new Camera("2010002", "第一水厂加药间", "NVR-0201", 2, 201));
        cameras.add(new Camera("2020001", "清水池东侧", "NVR-0201", 2, 202));
        cameras.add(new Camera("3010001", "东郊泵站泵房", "DVR-0301", 3, 301));
    }

    /** The SDK instance. */
    public static VMSNetSDK getInstance() {
        return INSTANCE;
    }

    /** Fills {@code out} with the network lines of the server at {@code servAddr}. */
    public synchronized boolean getLineList(String servAddr, List<LineInfo> out) {
        if (!reachable(servAddr)) {
            return false;
        }
        for (Line line : lines) {
            LineInfo info = new LineInfo();
            info.lineID = line.id;
            info.lineName = line.name;
            out.add(info);
        }
        return ok();
    }

    /** Logs in over line {@code lineID}; on success {@code out.sessionID} holds the new session. */
    public synchronized boolean login(String servAddr, String userName, String password, int lineID,
                                  String macAddr, ServInfo out) {
        if (!reachable(servAddr)) {
            return false;
        }
        if (findLine(lineID) == null) {
            return fail("线路不存在: " + lineID);
        }
        if (!USER_NAME.equals(userName) || !PASSWORD.equals(password)) {
            return fail("用户名或密码错误");
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        out.sessionID = session;
        return ok();
    }

    /** Control units under {@code parentID} (0: the top level). */
    public synchronized boolean getControlUnitList(String servAddr, String sessionID, int parentID, int numPerPage,
                                  int curPage, List<ControlUnitInfo> out) {
        if (!checkSession(servAddr, sessionID)) {
            return false;
        }
        if (parentID != 0 && findUnit(parentID) == null) {
            return fail("控制中心不存在: " + parentID);
        }
        List<ControlUnitInfo> all = new ArrayList<ControlUnitInfo>();
        for (Unit unit : units) {
            if (unit.parentId == parentID) {
                ControlUnitInfo info = new ControlUnitInfo();
                info.controlUnitID = unit.id;
                info.name = unit.name;
                all.add(info);
            }
        }
        return page(all, numPerPage, curPage, out);
    }

    /** Regions directly under control unit {@code controlUnitID}. */
    public synchronized boolean getRegionListFromCtrlUnit(String servAddr, String sessionID, int controlUnitID, int numPerPage,
                                  int curPage, List<RegionInfo> out) {
        if (!checkSession(servAddr, sessionID)) {
            return false;
        }
        if (findUnit(controlUnitID) == null) {
            return fail("控制中心不存在: " + controlUnitID);
        }
        List<RegionInfo> all = new ArrayList<RegionInfo>();
        for (Region region : regions) {
            if (region.unitId == controlUnitID && region.parentId == 0) {
                all.add(toInfo(region));
            }
        }
        return page(all, numPerPage, curPage, out);
    }

    /** Sub-regions of region {@code regionID}. */
    public synchronized boolean getRegionListFromRegion(String servAddr, String sessionID, int regionID, int numPerPage,
                                  int curPage, List<RegionInfo> out) {
        if (!checkSession(servAddr, sessionID)) {
            return false;
        }
        if (findRegion(regionID) == null) {
            return fail("区域不存在: " + regionID);
        }
        List<RegionInfo> all = new ArrayList<RegionInfo>();
        for (Region region : regions) {
            if (region.parentId == regionID) {
                all.add(toInfo(region));
            }
        }
        return page(all, numPerPage, curPage, out);
    }

    /** Cameras directly under control unit {@code controlUnitID} (in none of its regions). */
    public synchronized boolean getCameraListFromCtrlUnit(String servAddr, String sessionID, int controlUnitID, int numPerPage,
                                  int curPage, List<CameraInfo> out) {
        if (!checkSession(servAddr, sessionID)) {
            return false;
        }
        if (findUnit(controlUnitID) == null) {
            return fail("控制中心不存在: " + controlUnitID);
        }
        List<CameraInfo> all = new ArrayList<CameraInfo>();
        for (Camera camera : cameras) {
            if (camera.unitId == controlUnitID && camera.regionId == 0) {
                all.add(toInfo(camera));
            }
        }
        return page(all, numPerPage, curPage, out);
    }

    /** Cameras of region {@code regionID}. */
    public synchronized boolean getCameraListFromRegion(String servAddr, String sessionID, int regionID, int numPerPage,
                                  int curPage, List<CameraInfo> out) {
        if (!checkSession(servAddr, sessionID)) {
            return false;
        }
        if (findRegion(regionID) == null) {
            return fail("区域不存在: " + regionID);
        }
        List<CameraInfo> all = new ArrayList<CameraInfo>();
        for (Camera camera : cameras) {
            if (camera.regionId == regionID) {
                all.add(toInfo(camera));
            }
        }
        return page(all, numPerPage, curPage, out);
    }

    /**
     * Live-stream URL of camera {@code cameraID}: stream type 0 (main) and 1 (sub) go to
     * {@code out.url1}, type 2 to {@code out.url2}.
     */
    public synchronized boolean getRealPlayURL(String servAddr, String sessionID, String cameraID, int streamType,
                                  RealPlayURL out) {
        if (!checkSession(servAddr, sessionID)) {
            return false;
        }
        if (findCamera(cameraID) == null) {
            return fail("监控点不存在: " + cameraID);
        }
        String host = URI.create(SERVER_ADDR).getHost();
        switch (streamType) {
            case 0:
                out.url1 = "rtsp://" + host + ":554/realplay/" + cameraID + "/main";
                break;
            case 1:
                out.url1 = "rtsp://" + host + ":554/realplay/" + cameraID + "/sub";
                break;
            case 2:
                out.url2 = "http://" + host + ":7302/mag/" + cameraID;
                break;
            default:
                return fail("码流类型错误: " + streamType);
        }
        return ok();
    }

    /** Device {@code deviceID}, with the login of the device. */
    public synchronized boolean getDeviceInfo(String servAddr, String sessionID, String deviceID, DeviceInfo out) {
        if (!checkSession(servAddr, sessionID)) {
            return false;
        }
        Device device = findDevice(deviceID);
        if (device == null) {
            return fail("设备不存在: " + deviceID);
        }
        out.userName = device.userName;
        out.password = device.password;
        return ok();
    }

    private boolean reachable(String servAddr) {
        if (!SERVER_ADDR.equals(servAddr)) {
            return fail("无法连接服务器: " + servAddr);
        }
        return true;
    }

    private boolean checkSession(String servAddr, String sessionID) {
        if (!reachable(servAddr)) {
            return false;
        }
        if (sessionID == null || !sessions.contains(sessionID)) {
            return fail("会话无效，请重新登录");
        }
        return true;
    }

    /** Adds page {@code curPage} (from 1) of {@code numPerPage} items of {@code all} to {@code out}. */
    private <T> boolean page(List<T> all, int numPerPage, int curPage, List<T> out) {
        if (numPerPage < 1 || curPage < 1) {
            return fail("分页参数错误");
        }
        long from = (long) (curPage - 1) * numPerPage;
        for (long i = from; i < all.size() && i < from + numPerPage; i++) {
            out.add(all.get((int) i));
        }
        return ok();
    }

    private static boolean ok() {
        XMLParser.setLastError("");
        return true;
    }

    private static boolean fail(String error) {
        XMLParser.setLastError(error);
        return false;
    }

    private static RegionInfo toInfo(Region region) {
        RegionInfo info = new RegionInfo();
        info.regionID = region.id;
        info.name = region.name;
        return info;
    }

    private static CameraInfo toInfo(Camera camera) {
        CameraInfo info = new CameraInfo();
        info.cameraID = camera.id;
        info.name = camera.name;
        info.deviceID = camera.deviceId;
        return info;
    }

    private Line findLine(int id) {
        for (Line line : lines) {
            if (line.id == id) {
                return line;
            }
        }
        return null;
    }

    private Unit findUnit(int id) {
        for (Unit unit : units) {
            if (unit.id == id) {
                return unit;
            }
        }
        return null;
    }

    private Region findRegion(int id) {
        for (Region region : regions) {
            if (region.id == id) {
                return region;
            }
        }
        return null;
    }

    private Camera findCamera(String id) {
        for (Camera camera : cameras) {
            if (camera.id.equals(id)) {
                return camera;
            }
        }
        return null;
    }

    private Device findDevice(String id) {
        for (Device device : devices) {
            if (device.id.equals(id)) {
                return device;
            }
        }
        return null;
    }

    private static final class Line {
        final int id;
        final String name;

        Line(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Unit {
        final int id;
        final int parentId;
        final String name;

        Unit(int id, int parentId, String name) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
        }
    }

    /** parentId 0: directly under its control unit. */
    private static final class Region {
        final int id;
        final int unitId;
        final int parentId;
        final String name;

        Region(int id, int unitId, int parentId, String name) {
            this.id = id;
            this.unitId = unitId;
            this.parentId = parentId;
            this.name = name;
        }
    }

    /** regionId 0: directly under its control unit. */
    private static final class Camera {
        final String id;
        final String name;
        final String deviceId;
        final int unitId;
        final int regionId;

        Camera(String id, String name, String deviceId, int unitId, int regionId) {
            this.id = id;
            this.name = name;
            this.deviceId = deviceId;
            this.unitId = unitId;
            this.regionId = regionId;
        }
    }

    private static final class Device {
        final String id;
        final String userName;
        final String password;

        Device(String id, String userName, String password) {
            this.id = id;
            this.userName = userName;
            this.password = password;
        }
    }
}
