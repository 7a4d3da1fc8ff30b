/*
 * Empty type that UserSession deserializes the stored "user" JSON into.
 */
package com.sohu.supermarie.session;

public class UserInfo {
}
