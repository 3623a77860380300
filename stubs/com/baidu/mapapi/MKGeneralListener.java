// Stands in for the Baidu map SDK's engine event listener (com.baidu.mapapi.MKGeneralListener);
// the app passes none.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
