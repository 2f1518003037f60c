/*
 * Hosts the device-management screens as four fragments swapped into one container, and routes the
 * Bluetooth connection callbacks to whichever screen is active. The int field position records the
 * current screen: every start method sets it before replacing the fragment, and the back key, the
 * toolbar arrow, onResume and each BluetoothConnect callback switch on it. On the list screen the
 * callbacks drive one shared progress dialog and toasts. On the connect screen most callbacks are
 * forwarded to the connect fragment, and a successful connect saves the device and returns to the
 * list. The public device field is read without null checks by startSetting, insertDevice and the
 * list-screen disconnectSuccess, so it must be set before they run.
 */
package com.iflytek.cyber.car.ui.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.BluetoothConnect;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.ui.fragment.DeviceConnectFragment;
import com.iflytek.cyber.car.ui.fragment.DeviceListFragment;
import com.iflytek.cyber.car.ui.fragment.DeviceSettingFragment;
import com.iflytek.cyber.car.ui.fragment.DeviceSettingNoFmFragment;
import com.iflytek.cyber.car.ui.fragment.DeviceTypeFragment;
import com.iflytek.cyber.car.util.logger.L;

public class DeviceActivity extends BaseActivity implements BluetoothConnect.BluetoothConnectListener {

    /**
     * Screen indices held in position; going back moves connect to type, type to list and setting
     * to list.
     */
    private final static int POSITION_LIST =0;
    private final static int POSITION_TYPE =1;
    private final static int POSITION_CONNECT =2;
    private final static int POSITION_SETTING =3;

    private Toolbar toolbar;

    private DeviceListFragment listFragment;

    private DeviceTypeFragment typeFragment;

    private DeviceConnectFragment connectFragment;

    private DeviceSettingFragment settingFragment;
    private DeviceSettingNoFmFragment settingNoFmFragment;

    /**
     * Chosen device type: its pageID picks the setting page, its name is what the list screen
     * reconnects to, and its other fields are copied into the record saved after a connect.
     */
    public ConnectDevice device;

    /**
     * Starts at the list, so the first onResume shows the device list.
     */
    private int position=POSITION_LIST;

    /**
     * Created in onCreate with this activity as its listener and released in onDestroy.
     */
    public BluetoothConnect bc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入设备管理界面");
        setContentView(R.layout.activity_device);
        toolbar = findViewById(R.id.toolbar);
        bc = new BluetoothConnect(this, this);
        setSupportActionBar(toolbar);
        // Mirrors onBackPressed; only on the list does it leave, calling super directly so the
        // override's switch is not run again.
        toolbar.setNavigationOnClickListener(view -> {
            switch (position) {
                case POSITION_LIST:
                    DeviceActivity.super.onBackPressed();
                    break;
                case POSITION_TYPE:
                    startList();
                    break;
                case POSITION_CONNECT:
                    startType();
                    break;
                case POSITION_SETTING:
                    startList();
                    break;
                default:
                    break;
            }
        });
    }

    public void setToolBarText(String title){
        toolbar.setTitle(title);
    }

    public void startList(){
        position=POSITION_LIST;
        if(listFragment==null)
            listFragment = new DeviceListFragment();
        // commitAllowingStateLoss lets a swap started by a Bluetooth callback after the state is
        // saved go ahead instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,listFragment).commitAllowingStateLoss();
        // Returning to the list also closes any pending progress dialog.
        cancelProgressDialog();
    }

    public void startType(){
        position=POSITION_TYPE;
        if(typeFragment==null)
            typeFragment = new DeviceTypeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container,typeFragment).commitAllowingStateLoss();
    }

    public void startConnect(){
        position=POSITION_CONNECT;
        if(connectFragment==null)
            connectFragment = new DeviceConnectFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container,connectFragment).commitAllowingStateLoss();
        // A page already on screen is reset to the not-connected state; a new view starts in it.
        if (connectFragment.getView() != null) connectFragment.showNoConnect();
    }

    public void startSetting(){
        position=POSITION_SETTING;
        // pageID "1" shows the setting page and "2" the no-FM setting page; any other value only
        // changes position and leaves the previous fragment on screen, and a null pageID throws.
        if(device.pageID.equals("1")){
            if(settingFragment==null)
                settingFragment = new DeviceSettingFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container,settingFragment).commitAllowingStateLoss();
        }else if(device.pageID.equals("2")){
            if(settingNoFmFragment==null)
                settingNoFmFragment = new DeviceSettingNoFmFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container,settingNoFmFragment).commitAllowingStateLoss();
            settingNoFmFragment.continueConnect();
        }
    }

    public void settingSetCard(){
        // Both setting fragments are refreshed if both have been created, whichever one is
        // showing.
        if(settingNoFmFragment!=null)
            settingNoFmFragment.setCardContent();
        if(settingFragment!=null)
            settingFragment.setCardContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-commits the current screen on every resume, so the connect page is reset to not
        // connected and the no-FM setting page runs continueConnect again.
        switch (position) {
            case POSITION_LIST:
                startList();
                break;
            case POSITION_TYPE:
                startType();
                break;
            case POSITION_CONNECT:
                startConnect();
                break;
            case POSITION_SETTING:
                startSetting();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back by position rather than by a back stack, since no start method here adds to
        // one.
        switch (position) {
            case POSITION_LIST:
                //在设备列表页时关闭本页面
                super.onBackPressed();
                break;
            case POSITION_TYPE:
                startList();
                break;
            case POSITION_CONNECT:
                startType();
                break;
            case POSITION_SETTING:
                startList();
                break;
            default:
                break;
        }
    }

    /**
     * One dialog shared by the list-screen callbacks: showProgressDialog updates it while it is
     * showing, and cancelProgressDialog drops it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void openBluetooth() {
        // On the list the progress text is updated; on the connect page the fragment shows the
        // step; the type and setting screens ignore it.
        switch (position) {
            case POSITION_LIST:
                showProgressDialog("提示","打开蓝牙");
                break;
            case POSITION_CONNECT:
                connectFragment.openBluetooth();
                break;
            default:
                break;
        }
    }

    @Override
    public void disconnectLast() {
        switch (position) {
            case POSITION_LIST:
                showProgressDialog("提示","断开当前设备中");
                break;
            case POSITION_CONNECT:
                connectFragment.disconnectLast();
                break;
            default:
                break;
        }
    }

    @Override
    public void disconnectSuccess() {
        // After the current device drops: on the list the saved device is connected by its name;
        // on the connect page BluetoothConnect continues the connection it already started.
        switch (position) {
            case POSITION_LIST:
                bc.connect(device.name);
                break;
            case POSITION_CONNECT:
                bc.continueConnect();
                break;
            default:
                break;
        }
    }

    @Override
    public void disconnectTargetSuccess() {
        switch (position) {
            case POSITION_LIST:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void findTarget() {
        // Only the list screen reports the search; the connect page ignores both this and
        // discoveryFinish.
        switch (position) {
            case POSITION_LIST:
                showProgressDialog("提示","搜索目标设备");
                break;
            case POSITION_CONNECT:
                break;
            default:
                break;
        }
    }

    @Override
    public void discoveryFinish() {
        switch (position) {
            case POSITION_LIST:
                cancelProgressDialog();
                Toast.makeText(this, "没有找到目标设备", Toast.LENGTH_LONG).show();
                break;
            case POSITION_CONNECT:
                break;
            default:
                break;
        }
    }

    @Override
    public void connectTarget() {
        switch (position) {
            case POSITION_LIST:
                showProgressDialog("提示","找到设备，正在进行连接");
                break;
            case POSITION_CONNECT:
                connectFragment.connectTarget();
                break;
            default:
                break;
        }
    }

    @Override
    public void connectSuccess(BluetoothDevice device) {
        switch (position) {
            case POSITION_LIST:
                cancelProgressDialog();
                Toast.makeText(this, "连接成功", Toast.LENGTH_LONG).show();
                settingSetCard();
                break;
            case POSITION_CONNECT:
                L.e("调用这里");
                // On the connect page the headset checker is started, the device record is saved,
                // and the list is shown again.
                HeadsetChecker.get().init(this);
                insertDevice(device);
                startList();
                break;
            default:
                break;
        }

    }

    @Override
    public void connectFailed() {
        switch (position) {
            case POSITION_LIST:
                cancelProgressDialog();
                Toast.makeText(this, "连接失败", Toast.LENGTH_LONG).show();
                break;
            case POSITION_CONNECT:
                connectFragment.connectFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void alreadyConnect() {
        // Same as connectSuccess, except that on the connect page no record is saved.
        switch (position) {
            case POSITION_LIST:
                cancelProgressDialog();
                Toast.makeText(this, "连接成功", Toast.LENGTH_LONG).show();
                settingSetCard();
                break;
            case POSITION_CONNECT:
                HeadsetChecker.get().init(this);
                startList();
                break;
            default:
                break;
        }

    }

    @Override
    public void manualDisconnect() {
        // On the list and connect screens the hint screen is opened.
        switch (position) {
            case POSITION_LIST:
                startActivity(new Intent(this,DeviceHintActivity.class));
                break;
            case POSITION_CONNECT:
                startActivity(new Intent(this,DeviceHintActivity.class));
                break;
            default:
                break;
        }
    }

    private void cancelProgressDialog() {
        // Dismisses only when showing, but always clears the reference, so the next show builds a
        // new dialog.
        if (progressDialog != null &&
                progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void showProgressDialog(String title , String msg) {
        // A dialog already showing is reused and only its text changes, so steps such as search
        // then connect share one dialog.
        if (progressDialog != null &&
                progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            progressDialog.setTitle(title);
        } else {
            progressDialog = new ProgressDialog(
                    this);
            progressDialog.setMessage(msg);
            progressDialog.setTitle(title);
            progressDialog.show();
        }
        // Set again on every call; cancelling on the list aborts the connection attempt, and on
        // other screens it only closes the dialog.
        progressDialog.setOnCancelListener(dialog -> {
            if (position==POSITION_LIST) {
                bc.cancelConnect();
            }
        });
    }

    /**
     * Builds the saved record from the chosen type in this.device plus the real Bluetooth name of
     * the connected device, stamped with the current time in milliseconds.
     */
    private void insertDevice(BluetoothDevice device){
        ConnectDevice insertDevice = new ConnectDevice();
        insertDevice.prefix=this.device.prefix;
        insertDevice.pageID=this.device.pageID;
        insertDevice.protocolVersion=this.device.protocolVersion;
        insertDevice.name=device.getName();
        insertDevice.naviType=this.device.naviType;
        insertDevice.typeId=this.device.typeId;
        if(this.device.typeId!=null){
            insertDevice.typeId=this.device.typeId;
        }
        insertDevice.lastTime=System.currentTimeMillis();
        new BluetoothHelper(this).insert(insertDevice);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog so it does not outlive the activity window, then releases the
        // Bluetooth connector.
        cancelProgressDialog();
        bc.destroy();
    }
}
