/*
 * Holds one user's account, profile, linked baby, sign-in and prompt data as a plain mutable bean
 * that implements Serializable, so it can be passed around whole or written with Java
 * serialization. Every field is private and is reached only through a matching getter and setter
 * pair that does no checks or conversion, so whatever a setter receives, null included, is what
 * the getter later returns. The task classes read from it to build request parameters: bond phone,
 * baby, identity, account type, nickname and login strings all end up as form values.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 * 
 */
public class UserBean implements Serializable {

    /**
     * 注册号码
     */
    private String registerPhone;

    /**
     * 服务器id
     */
    private long userId;

    /**
     * 账号密码
     */
    private String password;

    /**
     * 绑定手机号
     */
    private String bondPhone;

    /**
     * 号码绑定验证码
     */
    private String security;

    /**
     * 用户名
     */
    private String userNick;

    /**
     * 本地微信或者QQ的id
     */
    private String userOpenId;

    /**
     * 账户类型0,注册账户 1 微信用户 2 qq用户
     */
    private int accountType;

    /**
     * 用户角色，0，2岁以下，1,2岁到5岁
     */
    private int userIdentity;

    /**
     * 绑定的宝贝
     */
    private BabyBean babyBean;
    /**
     * 0:直接通过审核，1审核
     */
    private int permissions;
    /**
     * 大号头像(已经裁剪过的)
     */
    private String headerBigImgPath;
    /**
     * 更改头像宽高的图像
     */
    private String headerImgPath;

    /**
     * 表示今天是否签到，0表示没签到1表示签到了
     */
    private int isSign;

    /**
     * 前端用的登录 时间
     */
    private long loginTime;
    /**
     * 初始赠送经验300，申请一次家长11助手，增加1000经验
     */
    private long helpExp;

    /**
     * 用户所在城市
     */
    private String address;

    /**
     * 用户签到信息
     */
    private List<SignBean> signBeans;

    /**
     * 红点提示返回值1:显示2：不显示
     */
    private int square;
    /**
     * 消息提示返回值1:显示2：不显示
     */
    private int message;
    /**
     * 健康提示返回值1:显示2：不显示
     */
    private int health;

    /**
     * AddUserTask reads this code when it builds its registration parameters.
     */
    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public String getHeaderBigImgPath() {
        return headerBigImgPath;
    }

    public void setHeaderBigImgPath(String headerBigImgPath) {
        this.headerBigImgPath = headerBigImgPath;
    }

    public String getHeaderImgPath() {
        return headerImgPath;
    }

    public void setHeaderImgPath(String headerImgPath) {
        this.headerImgPath = headerImgPath;
    }

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public long getHelpExp() {
        return helpExp;
    }

    public void setHelpExp(long helpExp) {
        this.helpExp = helpExp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<SignBean> getSignBeans() {
        return signBeans;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so changes made to that list afterwards
     * also show up through getSignBeans.
     */
    public void setSignBeans(List<SignBean> signBeans) {
        this.signBeans = signBeans;
    }

    /**
     * Returns the stored reference, not a copy; AddBabyTask, AttentionBabyTask and FindBabyTask
     * call methods on the result directly, so a baby must be set here before any of them runs.
     */
    public BabyBean getBabyBean() {
        return babyBean;
    }

    /**
     * Stores the reference itself, so later edits to the same BabyBean are seen through this user
     * too; Java serialization of a user also needs the BabyBean and each SignBean to be
     * serializable.
     */
    public void setBabyBean(BabyBean babyBean) {
        this.babyBean = babyBean;
    }

    public String getRegisterPhone() {
        return registerPhone;
    }

    public void setRegisterPhone(String registerPhone) {
        this.registerPhone = registerPhone;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sent as the bondPhone parameter by AddBabyTask and FindBabyTask.
     */
    public String getBondPhone() {
        return bondPhone;
    }

    public void setBondPhone(String bondPhone) {
        this.bondPhone = bondPhone;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    /**
     * Sent as the userIdentity parameter by AddIdentityTask and AttentionBabyTask, turned into
     * text by concatenation, so 1 becomes "1".
     */
    public int getUserIdentity() {
        return userIdentity;
    }

    public void setUserIdentity(int userIdentity) {
        this.userIdentity = userIdentity;
    }

    /**
     * Builds the text by hand from the fields named in the expression; square, message and health
     * are not among them, so a field added to the class appears here only if it is appended to
     * this expression as well.
     */
    @Override
    public String toString() {
        return "UserBean [registerPhone=" + registerPhone + ", userId=" + userId + ", password=" + password + ", bondPhone=" + bondPhone + ", security=" + security + ", userNick="
                + userNick + ", userOpenId=" + userOpenId + ", accountType=" + accountType + ", userIdentity=" + userIdentity + ", babyBean=" + babyBean + ", permissions=" + permissions
                + ", headerBigImgPath=" + headerBigImgPath + ", headerImgPath=" + headerImgPath + ", isSign=" + isSign + ", loginTime=" + loginTime + ", helpExp=" + helpExp + ", address="
                + address + ", signBeans=" + signBeans + "]";
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getSquare() {
        return square;
    }

    public void setSquare(int square) {
        this.square = square;
    }

}
