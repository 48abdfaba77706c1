// Stand-in for the IPayNow plug-in's payment answer (billing service).
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
