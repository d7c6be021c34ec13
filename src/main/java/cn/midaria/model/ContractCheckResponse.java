package cn.midaria.model;

/**
 * Check before ordering a car: is the merchant contract read, did the price change, is the user
 * blacklisted (message then says why).
 */
public class ContractCheckResponse extends BaseResponse {
    private ContractCheckData data;

    public ContractCheckData getData() {
        return data;
    }

    public static class ContractCheckData {
        private boolean read;
        private boolean change;
        private boolean blacklist;
        private String contractNO;
        private String message;

        public boolean isRead() {
            return read;
        }

        public boolean isChange() {
            return change;
        }

        public boolean isBlacklist() {
            return blacklist;
        }

        public String getContractNO() {
            return contractNO;
        }

        public String getMessage() {
            return message;
        }
    }
}
