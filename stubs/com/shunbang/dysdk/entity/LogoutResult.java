// Stand-in for the operator's SDK (not served by any registry): the answer to a sign-out.
package com.shunbang.dysdk.entity;

public class LogoutResult {
}
