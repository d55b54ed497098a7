/*
 * Purchase record passed to SdkManager.pay. Amount times price gives the total that is checked by
 * the interceptor and reported after payment.
 */
package com.ixvilia.bean;

/**
 * 订单信息
 */
public class Order {

    private int price;      //  单个物品价格
    private int amount;     //  购买数量
    private int sid;        //  服务器id
    private String orderNo; //  订单编号
    private int goodsId;    //  物资id

    /**
     * The constructor order is sid, price, amount, goodsId, orderNo, which differs from the field
     * order; price and amount are both ints and easy to swap.
     */
    public Order(int sid, int price, int amount, int goodsId, String orderNo) {
        this.sid = sid;
        this.price = price;
        this.amount = amount;
        this.orderNo = orderNo;
        this.goodsId = goodsId;
    }

    public int getSid() {
        return sid;
    }

    public int getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getGoodsId() {
        return goodsId;
    }
}
