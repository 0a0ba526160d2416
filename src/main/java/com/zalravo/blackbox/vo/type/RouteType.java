/*
 * Four route constants whose name() strings keep their mixed case.
 */
package com.zalravo.blackbox.vo.type;

public enum RouteType {

    Test, Auth, Adv, Autoboy
}
