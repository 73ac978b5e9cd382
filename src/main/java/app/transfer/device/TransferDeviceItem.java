/*
 * User entry that can also act as a placeholder row carrying only a type code.
 */
package app.transfer.device;

import circle.comment.UserInfo;

import org.json.JSONObject;

public class TransferDeviceItem extends UserInfo {

    public TransferDeviceItem(JSONObject josn) {
        super(josn);
    }

    public TransferDeviceItem(int type) {
        this.type = type;
    }

    public int type; // 0: 加载失败, 1: 列表为空
}
