/*
 * Stand-in for the maker's MQ library (com.galnovex.iuap.mq), written from its callers in this project;
 * hands on to aliyun-sdk-mns.
 */
package com.galnovex.iuap.mq.mns;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.client.MNSClient;
import com.aliyun.mns.model.Message;
import com.galnovex.iuap.mq.service.IMqService;

/**
 * Puts messages on an Aliyun MNS queue named by the destination; the routing key is not used.
 */
public class AliyunMnsService implements IMqService {

	private CloudAccount mnsAccount;

	private MNSClient client;

	public void setMnsAccount(CloudAccount mnsAccount) {
		this.mnsAccount = mnsAccount;
		this.client = null;
	}

	@Override
	public void sendMsg(String queueName, String routingKey, String message) {
		CloudQueue queue = getClient().getQueueRef(queueName);
		Message msg = new Message();
		msg.setMessageBody(message);
		queue.putMessage(msg);
	}

	private synchronized MNSClient getClient() {
		if (mnsAccount == null) {
			throw new IllegalStateException("No MNS account set");
		}
		if (client == null || !client.isOpen()) {
			client = mnsAccount.getMNSClient();
		}
		return client;
	}
}
