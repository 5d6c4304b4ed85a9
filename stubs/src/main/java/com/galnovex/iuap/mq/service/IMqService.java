/*
 * Stand-in for the maker's MQ library (com.galnovex.iuap.mq), written from its callers in this project.
 */
package com.galnovex.iuap.mq.service;

/**
 * Sends a message to a message queue server.
 */
public interface IMqService {

	/**
	 * @param destination
	 *            the exchange (RabbitMQ) or the queue name (Aliyun MNS)
	 * @param routingKey
	 *            the routing key (RabbitMQ); not used by queues that are named directly (Aliyun MNS)
	 * @param message
	 *            the message, a JSON text
	 */
	void sendMsg(String destination, String routingKey, String message);
}
