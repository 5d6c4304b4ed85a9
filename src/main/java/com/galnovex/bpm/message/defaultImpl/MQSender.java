/*
 * Builds one message-queue client from a Properties set and publishes JSON strings through it. The
 * constructor calls the matching init method, which stores an IMqService, only when mq.startSender
 * is "1" and mq.type is rabbitmq or aliyunmns. send routes on the same mqType: RabbitMQ gets the
 * exchange and a suffixed routing key, while MNS gets a suffixed queue name. When no service was
 * built, send drops every message.
 */
package com.galnovex.bpm.message.defaultImpl;

import com.aliyun.mns.client.CloudAccount;
import com.galnovex.iuap.mq.mns.AliyunMnsService;
import com.galnovex.iuap.mq.rabbit.FastJsonMessageConverter;
import com.galnovex.iuap.mq.rabbit.RabbitMqService;
import com.galnovex.iuap.mq.service.IMqService;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.retry.backoff.ExponentialBackOffPolicy;
import org.springframework.retry.support.RetryTemplate;

public class MQSender {
	private static Logger logger=LoggerFactory.getLogger(MQSender.class);
	private Properties mqProperties=null;
	private IMqService mqService;
	private String mqType;
	private String queueName;
	private String exchangeName;
	private String routingKey;
	
	public MQSender(Properties mqProperties){
		this.mqProperties=mqProperties;
		String startSender=mqProperties.getProperty("mq.startSender");
		// Any value other than "1", including a missing key, leaves mqService null, so later sends
		// do nothing.
		if(!"1".equals(startSender)) {
			logger.info("do not start mq sender");
			return;
		}
		
		mqType=mqProperties.getProperty("mq.type");
		queueName=mqProperties.getProperty("mq.queueName");
		
		if("rabbitmq".equals(mqType)) {
			initRabbitMq();
		}else if("aliyunmns".equals(mqType)) {
			initAliMnsMq();
		}else {
			logger.info("no mq type set");
		}
		
	}
	/**
	 * Reads broker addresses, credentials, exchange and routing key, then wires a caching
	 * connection factory, a retry template and a JSON converter into a RabbitMqService.
	 */
	protected void initRabbitMq() {
		String user=mqProperties.getProperty("rabbit.username");
		String pwd=mqProperties.getProperty("rabbit.password");
		String address=mqProperties.getProperty("rabbit.addresses");
		exchangeName=mqProperties.getProperty("rabbit.exchangeName");
		routingKey=mqProperties.getProperty("rabbit.routingKey");
		
		// Waits start at 500 ms and grow by a factor of 10 but are capped at 5000 ms, so the first
		// retry waits 500 ms and each later one waits 5000 ms.
		ExponentialBackOffPolicy policy=new ExponentialBackOffPolicy();
		policy.setInitialInterval(500L);
		policy.setMaxInterval(5000L);
		policy.setMultiplier(10);
		RetryTemplate retryTemplate=new RetryTemplate();
		retryTemplate.setBackOffPolicy(policy);

		CachingConnectionFactory factory=new CachingConnectionFactory();
		factory.setAddresses(address);
		factory.setUsername(user);
		factory.setPassword(pwd);
		RabbitTemplate rabbitTemplate=new RabbitTemplate();
		rabbitTemplate.setRetryTemplate(retryTemplate);
		rabbitTemplate.setConnectionFactory(factory);
		rabbitTemplate.setMessageConverter(new FastJsonMessageConverter());
		RabbitMqService rabmqService=new RabbitMqService();
		rabmqService.setRabbitTemplate(rabbitTemplate);
		this.mqService=rabmqService;
	}
	
	/**
	 * Only the account endpoint and key pair are set here; the target queue name comes from
	 * mq.queueName at send time.
	 */
	protected void initAliMnsMq() {
		String endpoint=mqProperties.getProperty("mns.accountendpoint");
		String accessId=mqProperties.getProperty("mns.accesskeyid");
		String accessSec=mqProperties.getProperty("mns.accesskeysecret");
	    CloudAccount account = new CloudAccount(accessId, accessSec, endpoint);
	    AliyunMnsService alimqService=new AliyunMnsService();
	    alimqService.setMnsAccount(account);
	    this.mqService=alimqService;
	}
	
	
	public void send(String json,String queueNameAppendix) {
		if(mqService==null)return;
		
		// A non-empty suffix gets a leading dash, so key "task" with suffix "xt" becomes
		// "task-xt"; an empty suffix leaves the name unchanged.
		if(queueNameAppendix!=null && queueNameAppendix.length()>0)
			queueNameAppendix="-"+queueNameAppendix;
		
		if("rabbitmq".equals(mqType)) {
			String rabbitRoutingKey=routingKey+queueNameAppendix;
			if(logger.isDebugEnabled()) {
				logger.debug("rabbit mq send msg to routingkey {}",rabbitRoutingKey);
			}
			mqService.sendMsg(exchangeName, rabbitRoutingKey, json);
		}else if("aliyunmns".equals(mqType)) {
			String mnsQueueName=queueName+queueNameAppendix;
			if(logger.isDebugEnabled()) {
				logger.debug("mns mq send msg to queue {}",mnsQueueName);
			}
			// The queue name goes in the first argument, and the second argument is passed as
			// null.
			mqService.sendMsg(mnsQueueName, null, json);
		}
	}

	public Properties getMqProperties() {
		return mqProperties;
	}

	public void setMqProperties(Properties mqProperties) {
		this.mqProperties = mqProperties;
	}
	
	
	

}
