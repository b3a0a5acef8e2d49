/*
 * Holds user registration input as a serializable bean whose accessors carry JSONIC names, giving
 * snake_case keys such as birth_day, tel_num and zip_num. Gender and the navigation-permission
 * switch are hidden from JSON through their typed accessors. They are exchanged instead as
 * integers under sex and navi_permission, through int accessors that convert with the enums'
 * getValue, getIntValue and getEnum. The birth date is kept as three separate strings.
 */
package registration2;

import payment.model.OnOffSwitch;
import payment.model.Gender;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class RegistrationForm implements Serializable {

    private String birthDay;

    private String birthMonth;

    private String birthYear;

    private String email;

    private String firstName;

    private Gender sex;

    private String password;

    private String lastName;

    private OnOffSwitch naviPermission;

    private String telephoneNumber;

    private String zipNumber;

    @JSONHint(name = "birth_day")
    public String getBirthDay() {
        return this.birthDay;
    }

    @JSONHint(name = "birth_day")
    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    @JSONHint(name = "birth_month")
    public String getBirthMonth() {
        return this.birthMonth;
    }

    @JSONHint(name = "birth_month")
    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }

    @JSONHint(name = "birth_year")
    public String getBirthYear() {
        return this.birthYear;
    }

    @JSONHint(name = "birth_year")
    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    @JSONHint(name = "email")
    public String getEmail() {
        return this.email;
    }

    @JSONHint(name = "email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JSONHint(name = "first_name")
    public String getFirstName() {
        return this.firstName;
    }

    @JSONHint(name = "first_name")
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Ignored so the enum is not written next to its integer form under the sex key.
     */
    @JSONHint(ignore = true)
    public Gender getSex() {
        return this.sex;
    }

    @JSONHint(ignore = true)
    public void setSex(Gender sex) {
        this.sex = sex;
    }

    @JSONHint(name = "password")
    public String getPassword() {
        // Gives an empty string rather than null when no password was set.
        return this.password == null ? "" : this.password;
    }

    @JSONHint(name = "password")
    public void setPassword(String password) {
        this.password = password;
    }

    @JSONHint(name = "last_name")
    public String getLastName() {
        return this.lastName;
    }

    @JSONHint(name = "last_name")
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @JSONHint(ignore = true)
    public OnOffSwitch getNaviPermission() {
        return this.naviPermission;
    }

    @JSONHint(ignore = true)
    public void setNaviPermission(OnOffSwitch naviPermission) {
        this.naviPermission = naviPermission;
    }

    @JSONHint(name = "tel_num")
    public String getTelephoneNumber() {
        return this.telephoneNumber;
    }

    @JSONHint(name = "tel_num")
    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    @JSONHint(name = "zip_num")
    public String getZipNumber() {
        return this.zipNumber;
    }

    @JSONHint(name = "zip_num")
    public void setZipNumber(String zipNumber) {
        this.zipNumber = zipNumber;
    }

    @JSONHint(name = "sex")
    public int getSexIntValue() {
        // Requires sex to be set: with sex null this call throws NullPointerException, and
        // getNaviPermissionIntValue behaves the same way for a null switch.
        return this.sex.getValue();
    }

    @JSONHint(name = "sex")
    public void setSexFromInt(int sexValue) {
        // Stores whatever Gender.getEnum returns for the given integer. The typed setter and this
        // one write the same field, so the last call wins.
        this.sex = Gender.getEnum(sexValue);
    }

    @JSONHint(name = "navi_permission")
    public int getNaviPermissionIntValue() {
        return this.naviPermission.getIntValue();
    }

    @JSONHint(name = "navi_permission")
    public void setNaviPermissionFromInt(int permissionValue) {
        // Shares naviPermission with setNaviPermission, so whichever is called last decides the
        // value.
        this.naviPermission = OnOffSwitch.getEnum(permissionValue);
    }
}
