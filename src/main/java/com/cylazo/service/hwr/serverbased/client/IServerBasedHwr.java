/*
 * Declares a recognition client API covering the key and language list, ink input either as whole
 * DhwrInk objects or point by point closed by endStroke, connection control, recognition and
 * result retrieval, logging controls, coordinate and writing-area settings, a session check and
 * teardown.
 */
package com.cylazo.service.hwr.serverbased.client;

import com.cylazo.service.hwr.common.OnConnectionChangedListener;
import com.cylazo.service.hwr.common.utils.DebugLog.LogLevel;
import com.cylazo.service.hwr.packet.DhwrRecognizeInformation.DhwrInk;
import com.cylazo.service.hwr.packet.DhwrRecognizeResult.DhwrResult;
import com.cylazo.service.hwr.packet.DhwrServerData.DhwrErrorCode;
import com.cylazo.service.hwr.packet.DhwrServerStatus;
import com.cylazo.service.hwr.packet.DhwrSetting;

public interface IServerBasedHwr {
    void setKey( String product_key );
    String availableLanguageList();
    void inkClear();
    void putInkData( DhwrInk ink );
    void addPoint( int x, int y );
    void endStroke();

    DhwrServerStatus connect();
    DhwrServerStatus disconnect() ;
    DhwrErrorCode recognize();
    /**
     * Takes height before width, the reverse of the order in IOpenAPIHwr.setAttribute.
     */
    void setAttribute( int form, int[][] constraint, int height, int width, String language );
    DhwrResult getRecognizedResult();
    void setOnConnectionChangedListener(OnConnectionChangedListener variableListener);

    void setAttribute(DhwrSetting setting);

    void setLogDisable();
    void setLogEnable();
    void setLogLevel( LogLevel level );
    void setCoordinate(int coordinateType);
    void setWritingArea(int startX, int startY, int width, int height, int coordinateType);

    boolean hasSession();
    void destroy();

}
