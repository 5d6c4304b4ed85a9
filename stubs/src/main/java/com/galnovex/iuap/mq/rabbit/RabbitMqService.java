/*
 * Stand-in for the maker's MQ library (com.galnovex.iuap.mq), written from its callers in this project;
 * hands on to spring-rabbit's RabbitTemplate.
 */
package com.galnovex.iuap.mq.rabbit;

import org.springframework.amqp.rabbit.core.RabbitTemplate;

import com.galnovex.iuap.mq.service.IMqService;

/**
 * Publishes to a RabbitMQ exchange with a routing key, through the template's message converter.
 */
public class RabbitMqService implements IMqService {

	private RabbitTemplate rabbitTemplate;

	public void setRabbitTemplate(RabbitTemplate rabbitTemplate) {
		this.rabbitTemplate = rabbitTemplate;
	}

	@Override
	public void sendMsg(String exchange, String routingKey, String message) {
		if (rabbitTemplate == null) {
			throw new IllegalStateException("No RabbitTemplate set");
		}
		rabbitTemplate.convertAndSend(exchange, routingKey, message);
	}
}
