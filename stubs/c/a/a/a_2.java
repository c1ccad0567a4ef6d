/*
 * Stand-in for the card reader maker's BLE library (see c_2): the ACR1255U-J1 reader, the type the
 * project accepts.
 */
package c.a.a;

public class a_2 extends c_2 {
}
