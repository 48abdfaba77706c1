// Stand-in for the IPayNow plug-in's result receiver (billing service).
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams params);
}
