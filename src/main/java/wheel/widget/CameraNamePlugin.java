/*
 * Lets the web page pick a camera. "setCameraName" takes two parallel JSON arrays of names and IDs
 * and shows a wheel dialog of the names on the UI thread. When the user picks one, the name and
 * its matching ID are stored and the page's getCameraName() is called. The page then calls the
 * "getCameraName" action to read them back as [id, name].
 */
package wheel.widget;

import android.app.Activity;

import com.ralviria.tykj.MainActivity;
import com.ralviria.tykj.freamwork.view.wheel.widget.ChangeAddressDialog;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CameraNamePlugin extends Plugin {

	Activity activity;
	private ChangeAddressDialog mChangeAddressDialog;
	private String[] name;
	private String[] ID;
	/**
	 * Static, so the choice survives from the dialog callback to a later "getCameraName" call,
	 * even on another plugin instance.
	 */
	private static String cameraID;
	private static String cameraName;

	private JSONArray jsonArrayCamera;
	private JSONArray jsonArrayID;

	

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		activity = this.cordova.getActivity();
		PluginResult pluginResult = null;
		if (action.equals("setCameraName")) {
			try {
				
				jsonArrayCamera = args.getJSONArray(0);
				name = new String[jsonArrayCamera.length()];
				jsonArrayID = args.getJSONArray(1);
				ID = new String[jsonArrayID.length()];
				if(jsonArrayCamera != null){
					// Both arrays are read by the same index, so the ID for each name must sit at
					// the same position.
					for(int i=0; i<jsonArrayCamera.length(); i++){
						name[i] = jsonArrayCamera.getString(i);
						ID[i] = jsonArrayID.getString(i);
					}
					
				}
				
				// Only schedules the dialog; execute returns OK at once without waiting for a
				// choice.
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mChangeAddressDialog=new ChangeAddressDialog(activity);
						mChangeAddressDialog.setmProvinceDatas(name);
						mChangeAddressDialog.show();
						//设置选择监听
						mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
							@Override
							public void onClick(String province) {
								cameraName = province;
								// Maps the chosen name back to its position: names ["A","B"] and
								// IDs ["1","2"] with "B" chosen give index 1, so the ID is "2".
								cameraID = ID[getIndex(name, cameraName)];
								MainActivity.mainActivity.sendJavascript("try{getCameraName();}catch(e){}");
							}
						});

					}
				});

				pluginResult = new PluginResult(PluginResult.Status.OK);
			} catch (JSONException e) {
				pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
			}

		}else if(action.equals("getCameraName")){
			// Before any choice, and for unknown actions, pluginResult stays null and null is
			// returned.
			if(cameraID != null){
				JSONArray jsonCamera = new JSONArray();
				try {
					jsonCamera.put(0, cameraID);
					jsonCamera.put(1, cameraName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				pluginResult = new PluginResult(PluginResult.Status.OK, jsonCamera);
			}
		}

		return pluginResult;
	}
	
	/**
	 * 获取数组元素下标，未找到时返回0
	 */
	private int getIndex(String[] data, String item) {
		int index = 0;
		// Both sides are trimmed before comparing, so " B" matches "B"; with duplicate names the
		// first match wins.
		for (int i = 0; i < data.length; i++) {
			if (data[i].trim().equals(item.trim())) {
				index = i;
				break;
			}
		}
		return index;
	}
}
