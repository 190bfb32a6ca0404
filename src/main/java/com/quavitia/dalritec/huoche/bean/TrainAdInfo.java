/*
 * Public fields describing one train ad's text, image, link and open settings.
 */
package com.quavitia.dalritec.huoche.bean;

public class TrainAdInfo {

	public String adTextTrain;
	public String adImageTrain;
	public String androidURLTrain;
	public boolean installTrain;
	public String opentypeTrain;
	public String aIDTrain;
}
