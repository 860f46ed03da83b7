package com.peldavia.v7pelletburner;

import android.content.Context;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.Output;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.Map;

public class ManualUDPManager {

	UDPService udpService;
	boolean activated;
	/*
	 * All outputs from the last status fetch
	 */
	Output[] alloutputs;

	/**
	 * The number of outputs; set from the expansion module when the output status is fetched.
	 */
	int NUMBER_OF_OUTPUTS = 9;

	private Context context;

	public ManualUDPManager(Context context) {
		this.context = context;
		udpService = UDPService.getInstance();
	}

	/**
	 * activated is set only when the request does not throw, even if the device returns false.
	 */
	public boolean activateManuel() {
		try {
			boolean deviceState = UDPService.getInstance().setRequest("manual.manual_mode", "1");
			activated = true;
			return deviceState;


		} catch (ParseException e) {
			Logs.getInstance().createLog("Couldnt activate manuel " + e.toString());
			activated = false;
		} catch (IOException e) {
			Logs.getInstance().createLog("Couldnt activate manuel " + e.toString());
			activated = false;
		}
		return false;
	}

	public boolean deActivateManuel() {
		try {
			boolean deviceState = udpService.setRequest("manual.manual_mode", "0");
			return deviceState;


		} catch (ParseException e) {
			Logs.getInstance().createLog("Couldnt deActivate manuel " + e.toString());
		} catch (IOException e) {
			Logs.getInstance().createLog("Couldnt deActivate manuel " + e.toString());
		}
		return false;
	}

	public int getNumberOfOutPuts() {
		return NUMBER_OF_OUTPUTS;
	}

	/**
	 * Gets the status of all outputs
	 */
	public Output[] getCurrentOutputStatus() throws ParseException, IOException {

		Output[] allOutputs;
		String friendlyText;
		String outpumMapKey;
		// output with all options, the on and off text and output nr
		Map<String, String> outPutMapping;
		boolean deviceState = false;
		// Index o+1 gives the code of output o, the language key suffix of its name and the key of
		// its use; e.g. output 0 uses "setup_output_100" and output 5 uses "setup_output_2".
		int[] outputConstants = {0,100,200,300,400,1,2,5,7,9,11,13,15,17,19,21,23,25,27,29,31};

		int control = new ControllerVersionManager(context).getControllerType();
		boolean v13 = control == ControllerVersionManager.controllerV13
				|| new ControllerVersionManager(context).getControllerType() == ControllerVersionManager.controllerV13v;

		Logs.getInstance().createLog("The controller was v13 - " + v13);

		// The output count depends on the controller type and whether an expansion module is
		// present; the field keeps the value for later calls.
		int numberOfStdOutputs = 10;			// number of outputs without an expansion module
		if(v13) {
			numberOfStdOutputs = 13;
		}

		try {
			Map map = udpService.readRequest("misc.expansion_module");
			String expmodule = (String) map.get("expansion_module");
			// An expansion module value of "0" means no module, so only the standard outputs are
			// shown; any other value gives 20.
			if(expmodule.equals("0")) {
				NUMBER_OF_OUTPUTS = numberOfStdOutputs;
			} else {
				NUMBER_OF_OUTPUTS = 20;
			}
			// the outputs that are on now, in the two bitmasks they are sent in
			int std = Integer.parseInt(udpService.readRequest("manual.output_std").get("output_std"));
			int ext = Integer.parseInt(udpService.readRequest("manual.output_ext").get("output_ext"));

			outPutMapping = udpService.getOutputMappings();

			// outputs L1-L4 (codes 100-400) are fixed to their own parameters
			outPutMapping.put("100", "output_1_param");
			outPutMapping.put("200", "output_2_param");
			outPutMapping.put("300", "output_3_param");
			outPutMapping.put("400", "output_4_param");

			// On parse or IO failure null is returned and alloutputs keeps its previous value.
			allOutputs = new Output[NUMBER_OF_OUTPUTS];

			// GET THE AVAILABLE OUTPUTS
			for (Integer o = 0; o < allOutputs.length; o++) {
				// take the mapped value for this output and put it into an output object
				int vs = outputConstants[o + 1];
				outpumMapKey = outPutMapping.get(String.valueOf(vs));
				deviceState = ((o > 9 ? ext >> (o - 10) : std >> o) & 1) == 1;
				// Outputs with no mapping are still listed, with dashes as their text.
				if (outpumMapKey != null) {
					friendlyText = LanguageLoaderSingleton.getStringFromLanguage("setup_output_"+vs);
					allOutputs[o] = new Output(friendlyText, LanguageLoaderSingleton.getStringFromLanguage(outpumMapKey), deviceState);
					allOutputs[o].setIntegerNumber(o);
					allOutputs[o].setLanguageRef(outpumMapKey);
				} // if output does not exist add dashes
				else {
					friendlyText = LanguageLoaderSingleton.getStringFromLanguage("setup_output_"+vs);
					allOutputs[o] = new Output(friendlyText, "----------", deviceState);
					allOutputs[o].setIntegerNumber(o);
					allOutputs[o].setLanguageRef("setup_output_"+vs);
				}
			}

			alloutputs = allOutputs;

			return allOutputs;
		} catch (ParseException e) {
			Logs.getInstance().createLog("Could not parse output mappings " + e.toString());
			return null;
		} catch (IOException es) {
			Logs.getInstance().createLog("Error fetching output mappings " + es.toString());
			return null;
		}

	}

	public void setNewOutputStatus() throws ParseException, IOException {
		// Two 10-bit strings, bit 0 at the right: outputs 0-9 go in the standard group and 10-19
		// in the extended one, e.g. output 12 sets the third bit from the right of the extended
		// string.
		StringBuilder binaryOutputs = new StringBuilder();
		StringBuilder binaryOutputsExt = new StringBuilder();

		for (int i=0; i<10; i++) {
			binaryOutputs.append('0');
			binaryOutputsExt.append('0');
		}

		// Needs a prior successful getCurrentOutputStatus; alloutputs is null until then.
		for (Output oput:alloutputs) {
			if (oput.getActivated()) {
				Integer nr = oput.getIntegerNumber();
				if (nr > 9) {
					// write to extended group
					binaryOutputsExt.setCharAt(binaryOutputsExt.length()-(nr - 10)-1,'1');
				} else {
					binaryOutputs.setCharAt(binaryOutputs.length()-nr-1,'1');
				}
			}

		}

		Logs.getInstance().createLog("Sending signal for outputs " + binaryOutputs);
		Logs.getInstance().createLog("Sending signal for outputsExt " + binaryOutputsExt);

		String binaryString = binaryOutputs.toString();
		// The bit string is sent as a decimal integer, e.g. "0000000101" becomes "5".
		String newValue = String.valueOf(Integer.parseInt(binaryString, 2));
		String binaryStringExt = binaryOutputsExt.toString();
		String newValueExt = String.valueOf(Integer.parseInt(binaryStringExt, 2));
		// The extended group is sent only when there are 10 or more outputs.
		if (NUMBER_OF_OUTPUTS < 10) {
			udpService.setRequest("manual.output_std", newValue);

		} else {
			udpService.setRequest("manual.output_std", newValue);
			udpService.setRequest("manual.output_ext", newValueExt);
		}

	}
}
