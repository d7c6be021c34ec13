/*
 * Carries one user profile under the field map, holding personal and work details as Strings in
 * the nested UserProfile. The profile is written through setMsg and read through getMap.
 */
package cn.midaria.model;

import java.io.Serializable;

public class UserProfileResponse extends BaseResponse{
    private UserProfile map;



    /**
     * Serializable value object for the profile itself; every field is text, including age, so
     * callers must parse values before comparing or computing with them.
     */
    public static class UserProfile implements Serializable{
        private String sex;//性别

        private String idCard;
        private String phone;
        private String email;
        private String address;
        private String status;

        /**
         * age is a String, so a value such as "30" must be parsed, and a missing age stays null.
         */
        private String age;//年龄
        private String name;//姓名
        private String workUnit;//职业
        private String industry;//行业

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getWorkUnit() {
            return workUnit;
        }

        public void setWorkUnit(String workUnit) {
            this.workUnit = workUnit;
        }

        public String getIndustry() {
            return industry;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }
    }

    /**
     * Returns null until setMsg has been called.
     */
    public UserProfile getMap() {
        return map;
    }

    /**
     * The accessor name is msg while the field is map, so the property is written as msg and read
     * as map.
     */
    public void setMsg(UserProfile msg) {
        this.map = msg;
    }
}
