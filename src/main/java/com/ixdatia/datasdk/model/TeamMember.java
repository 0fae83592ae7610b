/*
 * Mutable record of one team member's profile and status, with a local toDelete flag that starts
 * false.
 */
package com.ixdatia.datasdk.model;

public class TeamMember {
    public String uid;
    public String name;
    public String id;
    public String avatar;
    public String is_admin;
    public int sign_status;
    public String level;
    public String unionid;
    public String team_user_id;
    public int user_active;
    public String sign;
    public boolean toDelete = false;
}
