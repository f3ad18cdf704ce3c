/*
 * Static, unsynchronized strings shared across the whole process, holding employee, session, shop
 * and company values.
 */
package com.dorsarex.mishistore;

public class GlobalValue {
    public static String employeeId;
    public static String sessionId;
    public static String shopId;
    public static String companyId;
    public static String employeeName;
}
