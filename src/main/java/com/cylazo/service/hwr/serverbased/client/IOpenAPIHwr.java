/*
 * Declares a recognition client API: connecting and disconnecting report a DhwrServerStatus,
 * setAttribute and putInkData supply input, recognizeOpenAPI returns an error code, and
 * getRecognizedResult fetches the result.
 */
package com.cylazo.service.hwr.serverbased.client;

import com.cylazo.service.hwr.packet.DhwrRecognizeInformation.DhwrInk;
import com.cylazo.service.hwr.packet.DhwrRecognizeResult;
import com.cylazo.service.hwr.packet.DhwrServerData;
import com.cylazo.service.hwr.packet.DhwrServerStatus;

public interface IOpenAPIHwr {
    DhwrServerStatus connectServer();
    DhwrRecognizeResult.DhwrResult getRecognizedResult();
    DhwrServerData.DhwrErrorCode recognizeOpenAPI();
    DhwrServerStatus disconnectServer();
    void setAttribute(int mode, int strokeCount[][], int width, int height, String outLang);
    void putInkData(DhwrInk ink);
}
