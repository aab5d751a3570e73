// Stand-in for the operator's SDK (not served by any registry): the answer to the exit dialog.
package com.shunbang.dysdk.entity;

public class ExitResult {
}
