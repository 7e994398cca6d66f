/*
 * Turns a TradeBill into a TradeRecord by looking up the bill's trade type string in TradeType and
 * picking one of ten private subclasses. Each subclass keeps the bill and reads amount and
 * createTime from it on each call, while its type and display title are fixed per class.
 * TradeType.find never returns null and the switch has a default, so create always returns a
 * non-null record.
 */
package com.cynolio.service.model;

public class TradeRecordFactory {


    public static TradeRecord create(TradeBill source){

        // A null bill becomes an UnknownRecord over an empty TradeBill, whose amount and time are
        // 0, so callers need no null check.
        if (source == null){

            return new UnknownRecord(new TradeBill());
        }


        // Strings that do not match give UNKNOWN, which lands in the default branch. For example,
        // "CHARGE" gives a ChargeRecord, while "charge" gives an UnknownRecord.
        TradeType t = TradeType.find(source.getTradeType());
        switch (t){

            case HONGBAO_GET:

                return new HongbaoGetRecord(source);

            case HONGBAO_SEND:

                return new HongbaoSendRecord(source);

            case HONGBAO_RECYCLE:

                return new RecycleRecord(source);

            case CHARGE:

                return new ChargeRecord(source);

            case WITHDRAW:

                return new WithdrawRecord(source);

            case TRANSFER_SEND:

                return new SendRecord(source);

            case TRANSFER_RECEIVE:

                return new ReceiveRecord(source);

            case TRANSFER_TIMEOUT:

                return new TimeoutRecord(source);

            case TRANSFER_REJECT:

                return new RejectRecord(source);

            // Also reached by TradeType.UNKNOWN itself, since no case names it.
            default:

                return new UnknownRecord(source);
        }
    }



    /**
     * Each subclass below follows the same pattern: a final reference to the bill, and getters
     * that read it on every call rather than copying values at construction.
     */
    private static class HongbaoGetRecord extends TradeRecord {

        private final TradeBill source;

         HongbaoGetRecord(TradeBill source){

            this.source = source;
        }

        @Override
        public long getAmount() {

            return source.getAmount();
        }

        @Override
        public TradeType getType() {

            // HONGBAO_GET is flagged incoming, so isIncoming2 gives true.
            return TradeType.HONGBAO_GET;
        }

        @Override
        public long getTime() {

            return source.getCreateTime();
        }

        @Override
        public String getTitle() {

            // Fixed display title, independent of the bill's fields.
            return "trust红包-领取红包";
        }
    }


    private static class HongbaoSendRecord extends TradeRecord {

        private final TradeBill source;

        HongbaoSendRecord(TradeBill source){

            this.source = source;
        }

        @Override
        public long getAmount() {

            return source.getAmount();
        }

        @Override
        public TradeType getType() {

            // HONGBAO_SEND is not flagged incoming, so isIncoming2 gives false.
            return TradeType.HONGBAO_SEND;
        }

        @Override
        public long getTime() {

            return source.getCreateTime();
        }

        @Override
        public String getTitle() {

            return "trust红包-发出红包";
        }
    }


    private static class RecycleRecord extends TradeRecord {

        private final TradeBill source;

        RecycleRecord(TradeBill source){

            this.source = source;
        }

        @Override
        public long getAmount() {

            return source.getAmount();
        }

        @Override
        public TradeType getType() {

            // HONGBAO_RECYCLE is flagged incoming, so isIncoming2 gives true.
            return TradeType.HONGBAO_RECYCLE;
        }

        @Override
        public long getTime() {

            return source.getCreateTime();
        }

        @Override
        public String getTitle() {

            return "trust红包-退款";
        }
    }


    private static class ChargeRecord extends TradeRecord {

        private final TradeBill source;

        ChargeRecord(TradeBill source){

            this.source = source;
        }

        @Override
        public long getAmount() {

            return source.getAmount();
        }

        @Override
        public TradeType getType() {

            // CHARGE is flagged incoming, so isIncoming2 gives true.
            return TradeType.CHARGE;
        }

        @Override
        public long getTime() {

            return source.getCreateTime();
        }

        @Override
        public String getTitle() {

            return "充值";
        }
    }


    private static class WithdrawRecord extends TradeRecord {

        private final TradeBill source;

        WithdrawRecord(TradeBill source){

            this.source = source;
        }

        @Override
        public long getAmount() {

            return source.getAmount();
        }

        @Override
        public TradeType getType() {

            // WITHDRAW is not flagged incoming, so isIncoming2 gives false.
            return TradeType.WITHDRAW;
        }

        @Override
        public long getTime() {

            return source.getCreateTime();
        }

        @Override
        public String getTitle() {

            return "提现";
        }
    }


    private static class SendRecord extends TradeRecord {

        private final TradeBill source;

        SendRecord(TradeBill source){

            this.source = source;
        }

        @Override
        public long getAmount() {

            return source.getAmount();
        }

        @Override
        public TradeType getType() {

            // TRANSFER_SEND is not flagged incoming, so isIncoming2 gives false.
            return TradeType.TRANSFER_SEND;
        }

        @Override
        public long getTime() {

            return source.getCreateTime();
        }

        @Override
        public String getTitle() {

            return "trust转账-转账给他人";
        }
    }


    private static class ReceiveRecord extends TradeRecord {

        private final TradeBill source;

        ReceiveRecord(TradeBill source){

            this.source = source;
        }

        @Override
        public long getAmount() {

            return source.getAmount();
        }

        @Override
        public TradeType getType() {

            // TRANSFER_RECEIVE is flagged incoming, so isIncoming2 gives true.
            return TradeType.TRANSFER_RECEIVE;
        }

        @Override
        public long getTime() {

            return source.getCreateTime();
        }

        @Override
        public String getTitle() {

            return "trust转账-收到他人转账";
        }
    }


    private static class TimeoutRecord extends TradeRecord {

        private final TradeBill source;

        TimeoutRecord(TradeBill source){

            this.source = source;
        }

        @Override
        public long getAmount() {

            return source.getAmount();
        }

        @Override
        public TradeType getType() {

            // TRANSFER_TIMEOUT is flagged incoming, so isIncoming2 gives true.
            return TradeType.TRANSFER_TIMEOUT;
        }

        @Override
        public long getTime() {

            return source.getCreateTime();
        }

        @Override
        public String getTitle() {

            return "trust转账-转账退回";
        }
    }


    private static class RejectRecord extends TradeRecord {

        private final TradeBill source;

        RejectRecord(TradeBill source){

            this.source = source;
        }

        @Override
        public long getAmount() {

            return source.getAmount();
        }

        @Override
        public TradeType getType() {

            // TRANSFER_REJECT is flagged incoming, so isIncoming2 gives true.
            return TradeType.TRANSFER_REJECT;
        }

        @Override
        public long getTime() {

            return source.getCreateTime();
        }

        @Override
        public String getTitle() {

            // Same title as TimeoutRecord, so the two are told apart only through getType.
            return "trust转账-转账退回";
        }
    }


    private static class UnknownRecord extends TradeRecord {

        private final TradeBill source;

        /**
         * Also built by create for a null bill; in that case source is a new empty TradeBill,
         * never null.
         */
        UnknownRecord(TradeBill source){

            this.source = source;
        }

        @Override
        public long getAmount() {

            return source.getAmount();
        }

        @Override
        public TradeType getType() {

            // UNKNOWN is not flagged incoming, so isIncoming2 gives false.
            return TradeType.UNKNOWN;
        }

        @Override
        public long getTime() {

            return source.getCreateTime();
        }

        @Override
        public String getTitle() {

            return "未知类型";
        }
    }


}
