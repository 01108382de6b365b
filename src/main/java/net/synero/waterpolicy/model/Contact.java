package net.synero.waterpolicy.model;

/**
 * Function:联系人
 */

public class Contact {
    /**
     * Fields are private with no accessors, so they are unreachable from outside.
     */
    private String name = null;//姓名
    private int type = 0;// 类型
}
