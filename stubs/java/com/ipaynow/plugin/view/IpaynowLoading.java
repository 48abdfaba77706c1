// Stand-in for the IPayNow plug-in's loading view (billing service); the plug-in stand-in shows none.
package com.ipaynow.plugin.view;

public class IpaynowLoading {
}
